/*
 * Defines the MVP contract for the task list: the view's pull-to-refresh, load-more, tab changes,
 * completion toggles and deletes go to the presenter, which calls the module's network methods and
 * answers through the view's show methods. Tasks arrive with a string-keyed map of TaskPermission,
 * and an id plus source string selects calendar or task handling for completion and deletion.
 */
package com.sysator.cicada.todo.task

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.SoftInfo
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList
import java.util.HashMap

/**
 * 任务模块 MVP 接口
 */

interface TaskModeContract {

    interface Presenter : BasePresenter {

        /**
         * 首次进入下载TaskStatusList
         */
        fun onLoadTaskStatusList()

        /**
         * 请求任务列表
         * @param type 0 表示用户手动下来刷新 1 表示滚动下来加载更多
         */
        fun loadTaskList(type: Int)

        /**
         * Tab 名字发生变化
         */
        fun onTaskStatusChanged(it: Int)

        /**
         * 用户手动下来刷新
         */
        fun onRefresh(taskStatusKey: Int)

        /**
         * 滚动下来加载更多
         */
        fun onLoadMore(itemCount: Int)

        /**
         * 改变完成状态
         * @param id 任务的id
         * @param source 数据来源 task 表示 待办事项列表 cal 表示日程
         * @param status 状态 转化成 task_status 的值
         */
        fun onChangeCompleteStatus(id: String, source: String, status: Boolean)

        /**
         * 删除任务
         * @param id 任务id
         * @param source 数据来源 task 表示 任务 cal 表示日程
         */
        fun delete(id: String, source: String)

        /**
         * 隐藏显示时的相关初始化
         */
        fun onHiddenChanged(hidden: Boolean)
    }

    interface View : BaseView {
        /**
         * 更新指定位置Tab
         */
        fun changeToolbar(taskStatus: String)

        /**
         * 刷新任务列表
         */
        fun showRefreshList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>)

        /**
         * 加载更多列表
         */
        fun showLoadMoreList(tasks: ArrayList<TodoBean>, map: HashMap<String, TaskPermission>)

        fun showTaskGroupList(t: TodoFilterBean)

        fun showStatusViewIfNeed(status: Int, force: Boolean)

        fun showTaskCompleteStatusChanged(id: String)

        fun showTaskDelete(id: String)
    }

    interface Module : BaseModule {
        /**
         * taskStatus is sent as the filter field, page and pageSize select the slice of the list,
         * and type is sent as the sort info.
         */
        fun loadTasks(taskStatus: String, page: Int, pageSize: Int, type: SoftInfo, subscriber: DisposableSubscriber<ListAndMapResponse<TodoBean, String, TaskPermission>>)

        /**
         * A source of "cal" routes to the calendar status call; any other value updates a task.
         */
        fun changeCompleteStatus(id: String, source: String, complete: Boolean, subscriber: DisposableSubscriber<Boolean>)

        fun loadTaskGroupList(subscriber: DisposableSubscriber<TodoFilterBean>)

        /**
         * As in changeCompleteStatus, "cal" picks the calendar delete and any other source the
         * task delete.
         */
        fun deleteTask(id: String, source: String, subscriber: DisposableSubscriber<Boolean>)
    }
}
