/*
 * Links the view and module through BasePresenterImpl. subscribe is empty, so the presenter binds
 * no events.
 */
package com.sysator.cicada.tools.customer.search.allresult

import com.sysator.cicada.base.mvp.BasePresenterImpl

class AllResultPresenter(
        view: AllResultContract.View,
        module: AllResultContract.Module
) : BasePresenterImpl<AllResultContract.View, AllResultContract.Module>(view, module), AllResultContract.Presenter {
    /**
     * 绑定事件
     */
    override fun subscribe() {

    }
}
