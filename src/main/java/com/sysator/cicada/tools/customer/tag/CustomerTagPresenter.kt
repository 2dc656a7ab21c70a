/*
 * Links the tag view and module: subscribe starts a load at once. Each load builds a subscriber
 * that forwards the list to showTagList.
 */
package com.sysator.cicada.tools.customer.tag

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CustomerTagPresenter(view: CustomerTagContract.View, module: CustomerTagContract.Module)
    : BasePresenterImpl<CustomerTagContract.View, CustomerTagContract.Module>(view, module),
    CustomerTagContract.Presenter {
    override fun subscribe() {
        onGetTagList()
    }
    override fun onGetTagList() {
        // Every call creates and registers a new subscriber, so repeated loads are each tracked
        // separately.
        val subscriber = object : DisposableSubscriberAdapter<List<CustomerTagBean>>(view) {
            override fun onNext(t: List<CustomerTagBean>) {
                view.showTagList(t)
            }
        }
        // Registered before the request starts, so it is already tracked when results or errors
        // arrive.
        addDisposable(subscriber)
        module.getTagList(subscriber)
    }

}
