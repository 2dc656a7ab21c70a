/*
 * Drives a paged to-do list: refreshTodoTask restarts at page 1, and loadMore asks the module for
 * the page after the last one received. Each response's results, map and counts go to the view.
 * Completion toggles reach the module only when id and source are both non-null. Every subscriber
 * is registered through addDisposable.
 */
package com.sysator.cicada.cooperate.activity.todo

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean

class TODOPresenter(view: TODOContract.View, module: TODOContract.Module) : BasePresenterImpl<TODOContract.View, TODOContract.Module>(view, module), TODOContract.Presenter {

    /**
     * Last page received; 1 after a refresh.
     */
    private var pageIndex = 1

    override fun subscribe() {

    }

    override fun refreshTodoTask(timeFilter: Int, order: Pair<Int, Int>, isShowLoad: Boolean) {
        // Restarting at 1 makes the next loadMore request page 2.
        pageIndex = 1

        module.refreshTodoTask(timeFilter, order, pageIndex, PAGE_SIZE, object : DisposableSubscriberAdapter<ListAndMapResponse<TodoBean, String, TaskPermission>>(this@TODOPresenter.view, isShowLoad) {
            override fun onNext(t: ListAndMapResponse<TodoBean, String, TaskPermission>?) {
                view.onTodoListRefresh(t?.results, t?.map, t?.count, t?.unoverdueCount, t?.overdueCount)
            }
        }.also { addDisposable(it) })
    }

    override fun loadMore(timeFilter: Int, order: Pair<Int, Int>) {
        // Each call asks for the next page of PAGE_SIZE items; the index advances once that page arrives.
        val nextPage = pageIndex + 1
        module.refreshTodoTask(timeFilter, order, nextPage, PAGE_SIZE, object : DisposableSubscriberAdapter<ListAndMapResponse<TodoBean, String, TaskPermission>>(this@TODOPresenter.view, false) {
            override fun onNext(t: ListAndMapResponse<TodoBean, String, TaskPermission>?) {
                // A failed request never reaches this line, so a retry asks for the same page; a
                // refresh followed by two successful loads leaves pageIndex at 3.
                pageIndex = nextPage
                view.onTodoListloadMore(t?.results, t?.map, t?.count, t?.unoverdueCount, t?.overdueCount)

            }
        }.also { addDisposable(it) })
    }

    override fun reverseTODOCompleteStatus(id: String?, source: String?, status: Boolean) {
        // A null id or source returns without any request.
        id?:return
        source ?:return
        module.changeCompleteStatus(id, source, status, object : DisposableSubscriberAdapter<Boolean>(this@TODOPresenter.view) {
            override fun onNext(t: Boolean?) {
                // Only the id is passed on; the returned Boolean is not read.
                view.showTaskCompleteStatusChanged(id)
            }
        }.also { addDisposable(it) })

    }

    companion object {
        private val PAGE_SIZE = 20
    }
}
