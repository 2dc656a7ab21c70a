/*
 * Implements the task-list data calls against ProjectService. Each method builds a request and
 * runs it through retryWhen(RetryFilterFun), then a map step (HttpBodyFun, HttpCodeBooleanFun or
 * HttpCodeFun), then SchedulersTransformer, before subscribing the caller's subscriber. Request
 * bodies are HashMaps built as anonymous subclasses with init blocks, and several of them carry
 * client_type "3". getTaskListAndPermission alone combines two requests, merging them into one
 * shared result object.
 */
package com.sysator.cicada.lawcase.stage.task

import com.sysator.cicada.bean.ListTaskBean
import com.sysator.cicada.bean.TaskListAndTaskPermission
import com.sysator.cicada.bean.TaskPermission
import com.sysator.cicada.bean.TaskSortBean
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.HttpCodeFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.Flowable
import io.reactivex.subscribers.DisposableSubscriber

class TaskListModule : TaskListContract.Module {

    /**
     * One service proxy per module instance, built when the module is constructed and reused by
     * every call.
     */
    private val service: ProjectService = ServiceFactory.create(ProjectService::class.java)

    /**获取任务列表权限*/
    override fun getTaskListPermission(stageId: String, subscriber: DisposableSubscriber<Map<String,TaskPermission>>) {
        // retryWhen sits before the map, so RetryFilterFun resubscribes to the raw service
        // Flowable, and errors raised by the map step itself are not retried.
        service.getTaskListPermission(stageId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<Map<String, TaskPermission>>())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**获取阶段下任务列表与权限*/
    override fun getTaskListAndPermission(
        stageId: String,
        taskStatus: String,
        projectId: String,
        subscriber: DisposableSubscriber<TaskListAndTaskPermission>
    ) {
        // One instance is shared by both streams below, and each stream fills its own field. Both
        // fields start as null.
        val taskListAndTaskPermission = TaskListAndTaskPermission(null, null)

        // This flatMap only stores the permission map in the shared object and re-emits that same
        // object, so it acts as a map with a side effect.
        var getTaskPermission = service.getTaskListPermission(stageId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<Map<String, TaskPermission>>())
            .flatMap { it ->
                taskListAndTaskPermission.permissionMap = it
                Flowable.just(taskListAndTaskPermission)
            }

        // The service takes only stageId and taskStatus. projectId is used only by
        // PermissionTransformer, after the body is extracted and before the list is stored.
        var getAllTask=service.getAllTask(stageId,taskStatus)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ListTaskBean>())
            .compose(PermissionTransformer<ListTaskBean>(projectId))
            .flatMap {
                taskListAndTaskPermission.taskListBean = it
                Flowable.just(taskListAndTaskPermission)
            }

        // merge subscribes to both streams and forwards each emission as it arrives. The
        // subscriber therefore receives the same object once per successful request, in whichever
        // order the requests finish. At the first onNext one field may still be null. An error in
        // either stream ends the merged stream with onError.
        Flowable.merge<TaskListAndTaskPermission>(getTaskPermission,getAllTask)
            .compose<TaskListAndTaskPermission>(SchedulersTransformer())
            .subscribe(subscriber)


    }



    /**获取阶段下所有任务*/

    override fun getAllTask(projectId:String,taskStatus: String, stageId: String, subscriber: DisposableSubscriber<ListTaskBean>) {
        // Same list request as in getTaskListAndPermission, without the permission call.
        service.getAllTask(stageId,taskStatus)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun<ListTaskBean>())
            .compose(PermissionTransformer<ListTaskBean>(projectId))
            .compose<ListTaskBean>(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**更新任务信息（可通用于任务状态更改）*/
    override fun updateTaskInfo(body: HashMap<String, Any>, subscriber: DisposableSubscriber<Boolean>) {
        // Writes into the caller's map, so the map passed in still holds client_type afterwards.
        // putChangeTaskStatus relies on this method to add it.
        body.put("client_type","3")
        service.updateTaskInfo(body)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**更新阶段信息*/
    private fun updateStageInfo(body: HashMap<String, Any>, subscriber: DisposableSubscriber<Boolean>) {
        // Private and reached only through putModifyStageName. Unlike updateTaskInfo, it adds no
        // client_type.
        service.updateStageInfo(body)
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**修改阶段名称*/
    override fun putModifyStageName(stageId: String, name: String, subscriber: DisposableSubscriber<Boolean>) {
        // The body nests the change under update_info. For example, stageId "s1" and name "Draft"
        // give {stage_id: "s1", update_info: {name: "Draft"}}.
        updateStageInfo(object : HashMap<String, Any>() {
            init {
                put("stage_id", stageId)
                put("update_info", object : HashMap<String, String>() {
                    init {
                        put("name", name)
                    }
                })
            }
        }, subscriber)
    }

    /**删除阶段*/
    override fun deleteStage(stageId: String, subscriber: DisposableSubscriber<Int>) {
        // The "3" passed as the second argument matches the client_type value the other requests
        // send. The subscriber receives an Int produced by HttpCodeFun.
        service.deleteDeleteStage(stageId,"3")
            .retryWhen(RetryFilterFun())
            .map(HttpCodeFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**任务排序*/
    override fun putChangeTaskSort(
        stageId: String,
        taskId: String,
        list: List<TaskSortBean>,
        subscriber: DisposableSubscriber<Int>
    ){
        // Only each item's id is sent, in list order. For example, items with ids 7, 2 and 5 give
        // task_sort [7, 2, 5], and an empty list sends an empty task_sort.
        val taskSort = arrayListOf<Any>()
        list.forEach {
            taskSort.add(it.id)
        }
        service.putChangeTaskSort(object :HashMap<String,Any>(){
            init {
                put("stage_id",stageId)
                put("task_sort",taskSort)
                put("client_type","3")
            }
        }).retryWhen(RetryFilterFun())
            .map(HttpCodeFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    /**更改任务状态*/
    override fun putChangeTaskStatus(
        taskId: String,
        status: Int,
        subscriber: DisposableSubscriber<Boolean>
    ) {
        // The status is sent as a string inside update_info, so 2 becomes "2". updateTaskInfo adds
        // client_type before the request goes out.
        updateTaskInfo(object :HashMap<String, Any>(){
            init {
                put("task_id",taskId)
                put("update_info",object :HashMap<String,Any>(){
                    init {
                        put("task_status",status.toString())
                    }
                })
            }
        },subscriber)
    }

}
