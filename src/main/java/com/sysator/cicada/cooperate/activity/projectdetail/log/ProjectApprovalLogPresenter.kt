/*
 * Links the fragment to the module: each load creates a subscriber that passes the result list to
 * the view together with the cursor the request used, so the view can tell a first page from an
 * appended one.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.log

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.TaskRecord
import java.util.ArrayList

class ProjectApprovalLogPresenter(view: ProjectApprovalLogContract.View, module: ProjectApprovalLogContract.Module) :
    BasePresenterImpl<ProjectApprovalLogContract.View, ProjectApprovalLogContract.Module>(view, module),
    ProjectApprovalLogContract.Presenter {

    override fun subscribe() {

    }

    override fun loadProjectApprovalRecord(projectId: String?, lastId: String?) {
        val subscriber = object : DisposableSubscriberAdapter<ArrayList<TaskRecord>>(view) {
            override fun onNext(t: ArrayList<TaskRecord>?) {
                // lastId is captured from this call, so each result carries the cursor of its own
                // request.
                this@ProjectApprovalLogPresenter.view.onRecordLoaded(t, lastId)
            }
        }
        // Registered through addDisposable before the request starts, so the subscriber is already
        // tracked while the call is in flight.
        addDisposable(subscriber)
        module.loadApprovalRecord(projectId, lastId, subscriber)
    }

}
