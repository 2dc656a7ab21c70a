/*
 * Declares the contract for a stage's task list screen, split into a data Module, a View and a
 * Presenter interface. Module methods return nothing and hand each result or error to the
 * DisposableSubscriber passed in, so the caller owns that subscriber and can dispose it. View
 * methods take values that have already been fetched, to display them. Presenter methods mostly
 * take ids or user input, such as a new stage name or a sort order.
 */
package com.sysator.cicada.lawcase.stage.task

import android.view.ViewGroup

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.ListTaskBean
import com.sysator.cicada.bean.TaskBean
import com.sysator.cicada.bean.TaskListAndTaskPermission
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TaskSortBean

import io.reactivex.subscribers.DisposableSubscriber

interface TaskListContract {
    /**
     * Data-access side. Every call is asynchronous and takes the stage, project and task ids as
     * strings. Results arrive as a permission map, a task list bean, a Boolean success flag or an
     * Int result code.
     */
    interface Module : BaseModule {
        //获取任务列表权限
        fun getTaskListPermission(stageId: String, subscriber: DisposableSubscriber<Map<String,TaskPermission>>)

        //获取阶段下任务列表与权限
        fun getTaskListAndPermission(
            stageId: String,
            taskStatus: String,
            projectId: String,
            subscriber: DisposableSubscriber<TaskListAndTaskPermission>
        )

        //获取阶段下任务列表
        fun getAllTask(
            projectId: String, taskStatus: String, stageId: String,
            subscriber: DisposableSubscriber<ListTaskBean>
        )

        //更新任务信息（可通用于任务状态更改）
        fun updateTaskInfo(
            body: HashMap<String, Any>,
            subscriber: DisposableSubscriber<Boolean>
        )

        //修改阶段名称
        fun putModifyStageName(
            stageId: String,
            name: String,
            subscriber: DisposableSubscriber<Boolean>
        )

        //删除阶段
        fun deleteStage(
            stageId: String,
            subscriber: DisposableSubscriber<Int>
        )

        //修改任务排序
        fun putChangeTaskSort(
            stageId: String, taskId: String, list: List<TaskSortBean>,
            subscriber: DisposableSubscriber<Int>)

        //更改任务状态
        fun putChangeTaskStatus(
            taskId: String, status: Int, subscriber: DisposableSubscriber<Boolean>)


    }

    /**
     * Display side. Task ids arrive here as Long, while the Module and Presenter take them as
     * String, so an id passed between them must be converted. getPopBaseView supplies the
     * ViewGroup that popup windows attach to.
     */
    interface View : BaseView {
        //获取popwindow父级view
        fun getPopBaseView(): ViewGroup
        /**显示任务列表*/
        fun showTaskList(taskList: List<TaskBean>)

        /**返回获取任务列表权限*/
        fun responseTaskListPermission(taskPermissionList: Map<String, TaskPermission>)

        /**显示阶段标题*/
        fun showStageTitle(stageName: String)

        /**显示更新任务状态*/
        fun showChangeTaskStatus(taskId: Long, status: Int)

        /**显示删除阶段成功*/
        fun showDeleteTaskSuccess(resultCode:Int)

        /**显示修改阶段名称成功*/
        fun showModifyNameSuccess(resultCode:Int)

        /**显示修改排序成功*/
        fun showChangeSortSuccess(resultCode:Int)

        //显示项目的阶段状态
        fun showProjectStatus(status:Int)

    }

    /**
     * Apart from getFilterItem, which returns an array of FilterItem, every method returns
     * nothing. addRoom and exitRoom are described as joining and leaving the RxBus receiver group.
     */
    interface Presenter : BasePresenter {
        /**获取任务列表*/
        fun getTaskList()

        /**更改任务状态*/
        fun changeTaskStatus(taskId: String, status: Int)

        /**请求让按钮正确显示的权限列表*/
        fun requestTaskListPermission(stageId: String,taskStatus: String)

        /**修改阶段名称*/
        fun modifyStageName(name: String)

        /**点击删除阶段*/
        fun deleteStage(stageId: String)

        /**创建Rxbus的接收者*/
        fun addRoom()

        /**退出RxBus圈子*/
        fun exitRoom()

        /**任务排序*/
        fun onSortTaskList(stageId: String, taskId: String, sortList: List<TaskSortBean>)

        //返回任务筛选条件选项
        fun getFilterItem(): Array<FilterItem>

        //展示筛选popwindow
        fun showFilter(
            data: List<List<FilterItem>>,
            selector: Array<FilterItem>,
            headers: Array<String>
        )
    }
}
