/*
 * Drives the task list screen by loading per-status task counts and a page of tasks from the
 * module, then passing results to the view through subscribers registered with addDisposable. The
 * status index position picks both the toolbar label and the query value sent to loadTasks.
 * Refreshes always fetch page 1 with a sort read from preferences, and load-more reuses the stored
 * sort. Completing or deleting a task refreshes the counts and, past one page, reloads the list.
 */
package com.sysator.cicada.todo.task

import android.content.SharedPreferences

import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.SoftInfo
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean

class TaskModePresenter(view: TaskModeContract.View, module: TaskModeContract.Module,
                        private val selectPreference: SharedPreferences)
    : BasePresenterImpl<TaskModeContract.View, TaskModeContract.Module>(view, module), TaskModeContract.Presenter {

    /**
     * 当前页码
     */
    private var page = 1
    /**
     * 每页数量
     */
    val pageSize = 100
    /**
     * 当前数据总量
     */
    var count: Int = 0
    /**
     * 当前任务列表状态，未完成，已完成，我执行的，我关注的
     */
    private var position: Int = 0

    /**
     * Sort setting sent with each task request; it is replaced on every loadTaskList call and
     * reused unchanged by onLoadMore.
     */
    private var softInfo: SoftInfo = SoftInfo(1, 1)

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            // position must stay within 0..3 to index the four filter names.
            view.changeToolbar(filter.filterNames()[position])
        }
    }

    override fun subscribe() {
        // Starts with zero counts so the toolbar and group list render before the network answer
        // arrives.
        setFilter(TodoFilterBean(0, 0, 0, 0))
        onRefresh(position)
    }

    override fun onTaskStatusChanged(taskStatus: Int) {
        position = taskStatus
        view.changeToolbar(filter.filterNames()[position])
        // Rewinds paging and clears the previous status's rows before the new status is fetched.
        page = 1
        view.showRefreshList(ArrayList(), HashMap())
        view.showStatusViewIfNeed(-3, false)
        onRefresh(position)
    }

    private var filter = TodoFilterBean(0, 0, 0, 0)

    private fun setFilter(value: TodoFilterBean) {
        // Uses the incoming value before storing it; filterNames does not depend on the counts, so
        // the title is the same either way.
        view.changeToolbar(value.filterNames()[position])
        view.showTaskGroupList(value)
        filter = value
    }

    override fun onLoadTaskStatusList() {
        val o = object : DisposableSubscriberAdapter<TodoFilterBean>(view) {
            override fun onNext(t: TodoFilterBean) {
                setFilter(t)
            }
        }
        addDisposable(o)
        module.loadTaskGroupList(o)
    }

    override fun onRefresh(taskStatusKey: Int) {

        onLoadTaskStatusList()

        // The sort type is stored per status under its index as a string key; with nothing saved
        // it defaults to 2, which loadTaskList maps to SoftInfo(2, 1).
        val p = selectPreference.getInt(taskStatusKey.toString(), 2)
        loadTaskList(p)
    }

    override fun loadTaskList(type: Int) {
        val text = filter.filterValues()[position]
        // Types 1 to 3 select a sort; 0 or any other value falls back to SoftInfo(1, 1).
        softInfo = when (type) {
            1 -> SoftInfo(1, 2)
            2 -> SoftInfo(2, 1)
            3 -> SoftInfo(2, 2)
            else -> SoftInfo(1, 1)
        }
        var disposableSubscriber = object : DisposableSubscriberAdapter<ListAndMapResponse<TodoBean, String, TaskPermission>>(view) {
            override fun onStart() {
                super.onStart()
                view.showStatusViewIfNeed(-3, false)

            }

            override fun onNext(t: ListAndMapResponse<TodoBean, String, TaskPermission>) {
                // A refresh always requests page 1, so paging restarts there, and count becomes
                // the server total used by load-more and the reload checks.
                page = 1
                count = t.count
                view.showRefreshList(t.results, t.map)
                view.showStatusViewIfNeed(-4, false)
            }

            override fun onError(t: Throwable?) {
                super.onError(t)

                // -5 marks a network failure; any other error shows the same -4 state as a
                // successful load.
                if (t != null && t.isNetWorkError()) {

                    view.showStatusViewIfNeed(-5, false)

                } else {
                    view.showStatusViewIfNeed(-4, false)
                }
            }


        }
        addDisposable(disposableSubscriber)
        module.loadTasks(text, 1, pageSize, softInfo, disposableSubscriber)
    }

    override fun onLoadMore(itemCount: Int) {
        val text = filter.filterValues()[position]
        // With fewer than a full page shown, the list is reloaded instead of paged.
        if (itemCount in 0 until pageSize) {
            onRefresh(position)
        } else {
            // Stops once every counted item is shown; e.g. with count 250, itemCount 250 stops,
            // while itemCount 200 on page 2 requests page 3.
            if (pageSize > itemCount || count <= itemCount) {
                view.showLoadingView(false)
                return
            }
            val o = object : DisposableSubscriberAdapter<ListAndMapResponse<TodoBean, String, TaskPermission>>(view) {
                override fun onNext(t: ListAndMapResponse<TodoBean, String, TaskPermission>) {
                    view.showLoadMoreList(t.results, t.map)
                    // Advanced only on success, so a failed request asks for the same page next
                    // time.
                    page++
                    count = t.count
                }
            }
            addDisposable(o)
            module.loadTasks(text, page + 1, pageSize, softInfo, o)
        }
    }

    override fun onChangeCompleteStatus(id: String, source: String, status: Boolean) {
        val o = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                onLoadTaskStatusList()
                view.showTaskCompleteStatusChanged(id)
                // When count exceeds one page the list is reloaded from page 1; otherwise only the
                // view's in-place update applies.
                if (count > pageSize) {
                    onRefresh(position)
                }

            }
        }
        addDisposable(o)
        module.changeCompleteStatus(id, source, status, o)
    }

    override fun delete(id: String, source: String) {
        val o = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                onLoadTaskStatusList()
                view.showTaskDelete(id)
                if (count > pageSize) {
                    onRefresh(position)
                }
            }
        }
        addDisposable(o)
        module.deleteTask(id, source, o)
    }
}
