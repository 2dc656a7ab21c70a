package com.sysator.cicada.todo.task

import com.sysator.cicada.bean.ListAndMapResponse
import com.sysator.cicada.bean.SoftInfo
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

class TaskModeModule : TaskModeContract.Module {

    private val service: TodoService = ServiceFactory.create(TodoService::class.java)
    private val calenderService: CalendarService = ServiceFactory.create(CalendarService::class.java)
    private val projectService = ServiceFactory.create(ProjectService::class.java)

    override fun changeCompleteStatus(id: String, source: String, complete: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // Only the exact string "cal" takes this branch; any other source, including "task", is
        // treated as a task.
        if (source == "cal") {
            // Here status goes as a boolean, unlike the task branch's 0 or 1.
            service.modifyCalendarStatus(hashMapOf("id" to id, "status" to complete, "client_type" to "3"))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else {
            // The boolean becomes task_status 1 for complete and 0 otherwise, nested under
            // update_info; for example complete=true sends update_info {task_status: 1}.
            val updateInfo = hashMapOf("task_status" to if (complete) 1 else 0)
            projectService.updateTaskInformation(hashMapOf<String, Any>("task_id" to id, "update_info" to updateInfo, "client_type" to "3"))
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }

    override fun loadTaskGroupList(subscriber: DisposableSubscriber<TodoFilterBean>) {
        service.getTodoFilter()
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun loadTasks(taskStatus: String, page: Int, pageSize: Int, type: SoftInfo, subscriber: DisposableSubscriber<ListAndMapResponse<TodoBean, String, TaskPermission>>) {
        // Paging and sort settings share one map, with the SoftInfo object placed under sort_info.
        service.getTodoList(hashMapOf("filter" to taskStatus, "page" to page, "page_size" to pageSize, "sort_info" to type))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteTask(id: String, source: String, subscriber: DisposableSubscriber<Boolean>) {
        if (source == "cal") {
            calenderService.deleteCalendar(id)
                    .retryWhen(RetryFilterFun())
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        } else {
            projectService.deleteTask(id, "3")
                    .retry(3L) {
                        it !is ProtocolException
                    }
                    .map(HttpCodeBooleanFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }
}
