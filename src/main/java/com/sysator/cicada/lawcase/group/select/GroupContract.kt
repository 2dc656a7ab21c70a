/*
 * Contract for the group picker. The presenter loads the group list or adds a group by name, and
 * the module runs the matching request into the given subscriber. The view then receives the list
 * or the created group.
 */
package com.sysator.cicada.lawcase.group.select

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 群组界面的Contract
 *
 */

interface GroupContract {

    interface View : BaseView {
        fun showGroupList(result: List<GroupBean>)
        fun showAddGroupComplete(group: GroupBean)
    }

    interface Presenter : BasePresenter {
        fun onGetGroupList()
        fun onAddGroup(group: String)
    }

    interface Module : BaseModule {
        fun getGroupList(subscriber: DisposableSubscriber<List<GroupBean>>)
        /**
         * projectId defaults to null, so callers may leave it out.
         */
        fun addGroup(projectId: String? = null, group: String, subscriber: DisposableSubscriber<GroupBean>)
    }

}
