/*
 * Declares the view, presenter and module for a project's approval record list. The presenter
 * passes a nullable project id and lastId to the module. The view then receives the loaded
 * TaskRecord list together with a lastId.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.log

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.TaskRecord

interface ProjectApprovalLogContract{
    interface View : BaseView {
        fun onRecordLoaded(t: ArrayList<TaskRecord>?,lastId : String?)
    }
    interface Presenter : BasePresenter {
        fun loadProjectApprovalRecord(projectId : String?,lastId: String?)
    }
    interface Module : BaseModule {
        fun loadApprovalRecord(projectId: String?,lastId: String?,subscriber: DisposableSubscriberAdapter<ArrayList<TaskRecord>>)
    }
}
