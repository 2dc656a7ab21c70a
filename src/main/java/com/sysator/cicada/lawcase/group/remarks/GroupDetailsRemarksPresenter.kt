/*
 * Connects the activity and the module: responseProjectInfo gives the module a subscriber bound to
 * the view, and each non-null GroupBean it receives is passed to the view's requestProjectInfo.
 * Because subscribe is empty, nothing loads until the view asks.
 */
package com.sysator.cicada.lawcase.group.remarks

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.lawcase.group.select.GroupBean

class GroupDetailsRemarksPresenter(view: IGroupDetailsRemarksView, module: IGroupDetailsRemarksModule) : BasePresenterImpl<IGroupDetailsRemarksView, IGroupDetailsRemarksModule>(view, module), IGroupDetailsRemarksPresenter {
    override fun subscribe() {
    }

    override fun responseProjectInfo(projectId: String) {
        module.onProjectInfo(projectId, object : DisposableSubscriberAdapter<GroupBean>(view) {
            override fun onNext(t: GroupBean?) {
                if (t != null) view.requestProjectInfo(t)
            }
        })
    }
}
