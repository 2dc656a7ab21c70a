/*
 * Connects the task-hours view to the model for one task id fixed at construction. subscribe loads
 * the members' hours and shows them; onUpdateTaskTime sends edited hours and tells the view on
 * success.
 */
package com.sysator.cicada.task.time

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class TimePresenter(view: TimeContract.View, module: TimeContract.Module, private val taskId: String) : BasePresenterImpl<TimeContract.View, TimeContract.Module>(view, module), TimeContract.Presenter {

    override fun subscribe() {
        // The subscriber is passed to addDisposable before the module starts the request.
        module.getMemberTaskTimes(taskId,
                object : DisposableSubscriberAdapter<List<TaskTimeBean>>(view) {

                    override fun onNext(t: List<TaskTimeBean>) {
                        view.showMemberTaskTimes(t)
                    }
                }.also { addDisposable(it) }
        )
    }

    /**
     * Uses the same task id as subscribe; each pair is a user UUID followed by an hours string.
     */
    override fun onUpdateTaskTime(times: ArrayList<Pair<String, String>>) {
        module.updateTaskTime(taskId, times,
                object : DisposableSubscriberAdapter<Boolean>(view) {

                    override fun onNext(t: Boolean) {
                        view.showUpdateTimeSuccess()
                    }
                }.also { addDisposable(it) }
        )
    }
}
