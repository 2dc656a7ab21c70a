/*
 * Model-layer contract for loading a project's details and for setting or clearing its favorite
 * flag, each result going to a supplied subscriber.
 */
package com.sysator.cicada.lawcase

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.bean.ProjectDetailBean

import io.reactivex.subscribers.DisposableSubscriber

interface IProjectDetailModule : BaseModule {

    fun getProjectDetail(barristerId: String, subscriber: DisposableSubscriber<ProjectDetailBean>)

    fun starProject(projectId: String, favorite: Boolean, subscriber: DisposableSubscriber<Boolean>)
}
