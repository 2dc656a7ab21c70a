/*
 * Contract for loading a label's details by id, with the result, errors and completion all
 * delivered to the given subscriber.
 */
package com.sysator.cicada.lawcase.group.remarks

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.lawcase.group.select.GroupBean
import io.reactivex.subscribers.DisposableSubscriber

interface IGroupDetailsRemarksModule : BaseModule {

    fun onProjectInfo(projectId: String, subscriber: DisposableSubscriber<GroupBean>)
}
