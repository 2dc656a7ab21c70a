/*
 * Contract for the group list's data layer: each call starts a request and reports through the
 * given subscriber instead of returning a value.
 */
package com.sysator.cicada.lawcase.group.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.lawcase.group.select.GroupBean

import io.reactivex.subscribers.DisposableSubscriber

interface IGroupListModule: BaseModule {
    fun onDeleteGroup(group: GroupBean, subscriber: DisposableSubscriber<Boolean>)
    fun getGroupList(keyword : String, pageNumber : Int, sort : String, showRange : String, subscriber: DisposableSubscriber<ListResponse<GroupBean>>)
}
