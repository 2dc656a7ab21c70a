/*
 * Links the view and module through the shared base presenter; subscribe is empty, so the
 * presenter does no work here.
 */
package com.sysator.cicada.lawcase.create.project.customfields

import com.sysator.cicada.base.mvp.BasePresenterImpl

class CustomFieldsPresenter(view: CustomFieldsContract.View, module: CustomFieldsContract.Module)
    : BasePresenterImpl<CustomFieldsContract.View, CustomFieldsContract.Module>(view, module),
        CustomFieldsContract.Presenter {

    override fun subscribe() {

    }
}
