/*
 * Presenter for the group picker. subscribe starts the list load, and each action builds a
 * subscriber that forwards onNext to the view. Every subscriber goes to addDisposable before the
 * module starts the request, so the base presenter holds it before any result can arrive.
 */
package com.sysator.cicada.lawcase.group.select

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

/**
 * 群组界面的Presenter
 */

class GroupPresenter(
    view: GroupContract.View,
    module: GroupContract.Module
) : BasePresenterImpl<GroupContract.View, GroupContract.Module>(view, module),
    GroupContract.Presenter {

    override fun subscribe() {
        onGetGroupList()
    }

    override fun onGetGroupList() {
        val subscriber = object : DisposableSubscriberAdapter<List<GroupBean>>(view) {
            override fun onNext(t: List<GroupBean>) {
                view.showGroupList(t)
            }
        }
        addDisposable(subscriber)
        module.getGroupList(subscriber)
    }

    override fun onAddGroup(group: String) {
        val subscriber = object : DisposableSubscriberAdapter<GroupBean>(view) {
            override fun onNext(t: GroupBean) {
                view.showAddGroupComplete(t)
            }
        }
        addDisposable(subscriber)
        // projectId keeps its default, so the module sends project_id as null.
        module.addGroup(group = group, subscriber = subscriber)
    }

}
