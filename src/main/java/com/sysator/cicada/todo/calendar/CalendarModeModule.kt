/*
 * Runs the calendar page's network requests through services from ServiceFactory, created once for
 * each module instance. Each method builds a stream from a service call, applies a retry rule,
 * maps the response body or status code, applies SchedulersTransformer and subscribes the caller's
 * subscriber. The caller holds the subscriber and so owns disposal. The completion and delete
 * methods send items whose source is "cal" to calendar endpoints and all others to project
 * endpoints.
 */
package com.sysator.cicada.todo.calendar

import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TodoBean
import com.sysator.cicada.calender.CalendarService
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.service.TodoService
import io.reactivex.subscribers.DisposableSubscriber
import java.net.ProtocolException

class CalendarModeModule : CalendarModeContract.Module {
    private val service: TodoService = ServiceFactory.create(TodoService::class.java)
    private val calenderService: CalendarService = ServiceFactory.create(CalendarService::class.java)
    private val projectService: ProjectService = ServiceFactory.create(ProjectService::class.java)
    override fun loadTaskList(dateTime: String, page: Int, apply: DisposableSubscriber<ListAndMapResponse<TodoBean, String, TaskPermission>>) {
        // The page size is fixed at 20, so the page a caller asks for follows from items loaded
        // divided by 20.
        service.getTodoList(hashMapOf("filter" to dateTime, "page" to page, "page_size" to 20))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

    /**
     * Both dates are sent as given, with no format checks.
     */
    override fun loadTaskStatus(startTime: String, endTime: String, subscriber: DisposableSubscriber<ArrayList<String>>) {
        service.getMarks(hashMapOf("start_date" to startTime, "end_date" to endTime))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun changeCompleteStatus(id: String, source: String, complete: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // Only the exact string "cal" takes the calendar branch; any other value, including an
        // empty one, goes to the project service.
        if (source == "cal") {
            // This endpoint takes the completion flag as a boolean in "status".
            service.modifyCalendarStatus(hashMapOf("id" to id, "status" to complete, "client_type" to "3"))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else {
            // The project service takes the flag nested under "update_info" as task_status, with 1
            // for complete and 0 for not complete. The "client_type" value "3" matches the one
            // sent by the other branch.
            projectService.updateTaskInformation(hashMapOf("task_id" to id, "update_info" to hashMapOf("task_status" to if (complete) 1 else 0), "client_type" to "3"))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }

    override fun deleteTask(id: String, source: String, subscriber: DisposableSubscriber<Boolean>) {
        if (source == "cal") {
            // Only the id is sent to delete a calendar item.
            calenderService.deleteCalendar(id)
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else {
            // Unlike the other calls, this one uses retry(3), which resubscribes up to three times
            // unless the error is a ProtocolException; that error goes straight to the subscriber.
            projectService.deleteTask(id, "3")
                    .retry(3) { it !is ProtocolException }
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }
}
