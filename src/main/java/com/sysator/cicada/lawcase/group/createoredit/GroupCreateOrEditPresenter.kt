/*
 * Turns view requests to create or edit a case group into module calls. Each call is wrapped in a
 * DisposableSubscriberAdapter that forwards the Boolean result to the matching view callback.
 */
package com.sysator.cicada.lawcase.group.createoredit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

/**
 * ================================================
 * 创建案件分组Presenter
 * ================================================
 */
class GroupCreateOrEditPresenter(view: IGroupCreateOrEditView, module: IGroupCreateOrEditModule) : BasePresenterImpl<IGroupCreateOrEditView, IGroupCreateOrEditModule>(view, module), IGroupCreateOrEditPresenter {


    override fun subscribe() {

    }

    override fun requestCreateGroup(groupName: String, description: String?, labelType: Int) {
        val adapter = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseCreateGroup(t)
            }

        }
        // Registered with the base presenter before the module call, so the adapter is tracked
        // from the moment the request is subscribed.
        addDisposable(adapter)
        // No projectId is passed, so the interface default of null is sent.
        module.createGroup(groupName = groupName, description = description, labelType = labelType, subscriber = adapter)
    }

    override fun requestEditGroup(id: String, groupName: String?, labelType: Int, description: String?) {
        val adapter = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.responseEditGroup(t)
            }

        }
        addDisposable(adapter)
        // Passed positionally: the module takes description before labelType, the reverse of this
        // method's own parameter order.
        module.editGroup(id, groupName, description, labelType, adapter)

    }


}
