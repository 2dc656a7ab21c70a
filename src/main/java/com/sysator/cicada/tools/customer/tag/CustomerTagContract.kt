/*
 * Declares the roles of the customer tag list screen. The presenter's onGetTagList asks the module
 * for tags, the module delivers them to a DisposableSubscriber, and the view receives the final
 * list through showTagList.
 */
package com.sysator.cicada.tools.customer.tag

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface CustomerTagContract {
    interface View : BaseView {

        /**
         * 展示标签列表
         * @param result List<CustomerTagBean>
         */
        fun showTagList(result: List<CustomerTagBean>)

    }
    interface Presenter : BasePresenter {

        /**
         * 获取标签列表
         */
        fun onGetTagList()

    }
    interface Module : BaseModule {
        fun getTagList(subscriber: DisposableSubscriber<List<CustomerTagBean>>)
    }
}
