/*
 * Talks to ProjectService about task hours. Each call builds a request, retries it through
 * RetryFilterFun, maps the response, applies the scheduler transformer and subscribes the caller's
 * subscriber.
 */
package com.sysator.cicada.task.time

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class TimeModule : TimeContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun getMemberTaskTimes(taskId: String, subscriber: DisposableSubscriber<List<TaskTimeBean>>) {
        // Subscribing starts the request at once, so cancelling it means disposing the subscriber.
        service.getMemberTaskTimes(taskId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun updateTaskTime(taskId: String, times: ArrayList<Pair<String, String>>, subscriber: DisposableSubscriber<Boolean>) {
        // Builds the nested body: task_id, client_type fixed to "3", and update_info holding
        // working_hours as a list of user_id/hours maps. For example, [("u1", "2.5")] becomes
        // working_hours = [{user_id: u1, hours: 2.5}]; an empty list sends an empty working_hours.
        val map: HashMap<String, Any> = hashMapOf(
                Pair("task_id", taskId),
                Pair("client_type", "3"),
                Pair("update_info", hashMapOf(
                        Pair("working_hours", times.asSequence()
                                .map {
                                    hashMapOf<String, String>(
                                            Pair("user_id", it.first),
                                            Pair("hours", it.second)
                                    )
                                }
                                .toCollection(arrayListOf()))
                ))
        )

        // The response is mapped to the Boolean that the subscriber's type requires.
        service.updateTaskInformation(map)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
