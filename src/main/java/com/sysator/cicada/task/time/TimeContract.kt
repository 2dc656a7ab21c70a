/*
 * Defines the view, presenter and model roles for showing and editing members' hours on a task.
 * The model reports results only through DisposableSubscriber callbacks. The presenter passes
 * edited hours as pairs of user UUID and hours string, and the model sends them together with a
 * task id.
 */
package com.sysator.cicada.task.time

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface TimeContract {

    interface View : BaseView {

        /**
         * 显示成员任务工时
         */
        fun showMemberTaskTimes(times: List<TaskTimeBean>)

        /**
         * 显示任务工时修改成功
         */
        fun showUpdateTimeSuccess()
    }

    interface Presenter : BasePresenter {

        /**
         * 更新任务工时
         */
        fun onUpdateTaskTime(times: ArrayList<Pair</*UUID*/String, String>>)
    }

    /**
     * Both calls are asynchronous and return nothing; results and errors arrive only through the
     * subscriber the caller supplies.
     */
    interface Module : BaseModule {

        /**
         * 查询任务工时
         * @param taskId 任务ID
         */
        fun getMemberTaskTimes(taskId: String, subscriber: DisposableSubscriber<List<TaskTimeBean>>)

        /**
         * 更新任务工时
         * @param taskId 任务ID
         * @param times 修改后的任务工时
         *         user_id 用户UUID
         *         hours 任务工时
         */
        fun updateTaskTime(taskId: String, times: ArrayList<Pair<String, String>>, subscriber: DisposableSubscriber<Boolean>)
    }
}
