/*
 * Loads and edits one stage's task list. On subscribe it joins the project's IM room, then
 * requests the task list and permissions, filtered by the id of the first selected filter item.
 * Each server call wraps a view callback in a DisposableSubscriberAdapter, which is registered
 * with addDisposable before the module request starts. A lazily built filter popup replaces the
 * stored filter items when a selection is made and reloads the list. unSubscribe runs the base
 * teardown and then leaves the room.
 */
package com.sysator.cicada.lawcase.stage.task

import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.TaskListAndTaskPermission
import com.sysator.cicada.bean.TaskSortBean
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.lawcase.filter.FilterPopWindow

class TaskListPresenter constructor(
    view: TaskListContract.View,
    module: TaskListContract.Module,
    private val projectId: String,
    private val stageId: String
) : BasePresenterImpl<TaskListContract.View, TaskListContract.Module>(view, module), TaskListContract.Presenter {


    /**
     * Starts with one NormalFilter whose id is "-1", so the first list request sends "-1" as the
     * task status.
     */
    private var filterItems: Array<FilterItem> = arrayOf<FilterItem>(NormalFilter("-1", "全部", false))


    /**
     * The popup is created on the first showFilter call, so view.getPopBaseView() is only called
     * once a filter is shown.
     */
    private val filterPopWindow by lazy {
        createFilterWindow()
    }


    /**
     * The room is joined before the first list request, and exitRoom in unSubscribe leaves it.
     */
    override fun subscribe() {
        addRoom()
        getTaskList()
    }

    override fun getFilterItem(): Array<FilterItem> {
        return filterItems
    }

    override fun getTaskList() {
        // Only element 0 of the selection is used. It must be a NormalFilter with an id, because
        // the cast result is force-unwrapped with !!.
        requestTaskListPermission(stageId, (filterItems?.getOrNull(0) as? NormalFilter)?.id!!)

    }

    private fun createFilterWindow(): FilterPopWindow {
        val filterPopWindow =
                FilterPopWindow.newInstance(view.getPopBaseView())
        filterPopWindow.setOnDismissListener { }
        filterPopWindow.setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
            // The popup's whole selection replaces filterItems before the reload, so every later
            // getTaskList call keeps this filter.
            override fun onFilterSelected(filter: Array<FilterItem>) {
                filterItems = filter
                getTaskList()

            }
        })
        return filterPopWindow

    }

    override fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>) {
        filterPopWindow.setFilter(data, headers).setSelector(selector).show()
    }

    override fun modifyStageName(name: String) {
        val o: DisposableSubscriberAdapter<Boolean> = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // The title is set from the name passed in here, since the module only returns a
                // Boolean.
                view.showStageTitle(name)
            }

        }
        addDisposable(o)
        module.putModifyStageName(stageId, name, o)
    }

    override fun deleteStage(stageId: String) {
        val o: DisposableSubscriberAdapter<Int> = object : DisposableSubscriberAdapter<Int>(view, false) {
            override fun onNext(t: Int) {
                view.showDeleteTaskSuccess(t)
            }

        }
        addDisposable(o)
        module.deleteStage(stageId, o)
    }

    override fun onSortTaskList(stageId: String, taskId: String, sortList: List<TaskSortBean>) {
        val o: DisposableSubscriberAdapter<Int> = object : DisposableSubscriberAdapter<Int>(view, false) {
            override fun onNext(t: Int) {
                view.showChangeSortSuccess(t)
            }

        }
        addDisposable(o)
        module.putChangeTaskSort(stageId, taskId, sortList, o)
    }

    override fun requestTaskListPermission(stageId: String, taskStatus: String) {
        val o: DisposableSubscriberAdapter<TaskListAndTaskPermission> = object : DisposableSubscriberAdapter<TaskListAndTaskPermission>(
            view,
            true
        ) {
            // Permissions and task list are checked separately, so a response with only one of
            // them still updates that part of the view.
            override fun onNext(t: TaskListAndTaskPermission?) {
                if (t?.permissionMap != null) {
                    view.responseTaskListPermission(t.permissionMap!!)
                }
                if (t?.taskListBean != null) {
                    val taskListBean = t.taskListBean!!
                    // The shared Permissions state is switched to this project and its status
                    // before any list data reaches the view.
                    Permissions.projectId = projectId
                    Permissions.setStatus(projectId, taskListBean.status)
                    val tasks = taskListBean.tasks
                    val stageName = taskListBean.stage_name
                    view.showStageTitle(stageName)
                    view.showProjectStatus(taskListBean.status)
                    view.showTaskList(tasks)
                }

            }
        }
        // The subscriber is registered before the request starts, so a request still in flight is
        // tracked when the presenter unsubscribes.
        addDisposable(o)
        module?.getTaskListAndPermission(stageId, taskStatus, projectId, o)
    }

    override fun changeTaskStatus(taskId: String, status: Int) {
        val o: DisposableSubscriberAdapter<Boolean> = object : DisposableSubscriberAdapter<Boolean>(view, false) {
            override fun onNext(t: Boolean) {
                // The string id is converted to Long for the view, so a non-numeric taskId throws
                // NumberFormatException in this callback.
                view.showChangeTaskStatus(taskId.toLong(), status)
            }

        }
        addDisposable(o)
        module.putChangeTaskStatus(taskId, status, o)
    }

    override fun addRoom() {
        IMHelper.getInstance().addRoom(CicadaApp.getMyApplicationContext(), projectId)
    }

    override fun exitRoom() {
        IMHelper.getInstance().exitRoom(projectId)
    }

    override fun unSubscribe() {
        // The base unSubscribe runs first, then the project's IM room is left.
        super.unSubscribe()
        exitRoom()

    }

}
