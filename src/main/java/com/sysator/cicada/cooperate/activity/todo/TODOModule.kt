package com.sysator.cicada.cooperate.activity.todo

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.TodoService

import io.reactivex.subscribers.DisposableSubscriber

class TODOModule : TODOContract.Module {

    /**
     * The service is created once per module instance and reused for both requests.
     */
    private val service = ServiceFactory.create(TodoService::class.java)
    override fun refreshTodoTask(timeFilter: Int, order: Pair<Int, Int>, pageIndex: Int, pageSize: Int,
                                 subscriber: DisposableSubscriber<ListAndMapResponse<TodoBean, String, TaskPermission>>) {
        // The numeric timeFilter becomes a filter string, for example 12 gives "overdue" and 4
        // gives "future_seven_days"; any unlisted value, such as 5, falls back to "today".
        service.getTodoList(hashMapOf("filter" to when (timeFilter) {
            11 -> "uncomplete"
            10 -> "complete"
            12 -> "overdue"
            2 -> "today"
            13 -> "unoverdue"
            4 -> "future_seven_days"
            9 -> "future_one_month"
            else -> "today"
        }, "page" to pageIndex, "page_size" to pageSize,
                "sort_info" to hashMapOf("sort_way" to order.first, "sort_type" to order.second)))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * complete is sent as the Boolean "status" together with a fixed "client_type" of "3", and
     * HttpCodeBooleanFun reduces the response to the Boolean given to the adapter.
     */
    override fun changeCompleteStatus(id: String, source: String, complete: Boolean,
                                      disposableSubscriberAdapter: DisposableSubscriberAdapter<Boolean>) {
        service.modifyCalendarStatus(hashMapOf("id" to id, "status" to complete, "client_type" to "3"))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(disposableSubscriberAdapter)
    }
}
