/*
 * Carries out the stage module's requests through one ProjectService created by ServiceFactory.
 * Each method builds a request, retries it through RetryFilterFun and maps the response with
 * HttpCodeBooleanFun or HttpBodyFun. It then applies SchedulersTransformer and subscribes the
 * caller's subscriber, so results and errors both end there. Each request body built from a map
 * sends client_type "3".
 */
package com.sysator.cicada.lawcase.stage

import com.sysator.cicada.base.exception.TemplateStatusException
import com.sysator.cicada.bean.CaseStageBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONObject

class StageListModule: StageContract.Module {

    private val service:ProjectService = ServiceFactory.create(ProjectService::class.java)

    override fun addRoom(projectId: String, subscriber: DisposableSubscriber<Boolean>) {
        service.joinRoom(object : HashMap<String, Any>(){
            init {
                put("case_id",projectId)
                put("client_type","3")
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * Runs two requests in sequence: the template check comes first, and a false flag throws
     * TemplateStatusException(241) inside flatMap, which becomes an error for the subscriber.
     * Because retryWhen sits after flatMap, any retry runs the template check again as well.
     */
    override fun getStageList(projectId: String, subscriber: DisposableSubscriber<List<CaseStageBean>>) {
        service.checkTemplateAdded(projectId)
                .map(HttpBodyFun())
                .flatMap {
                    if (!it.isFlag){
                        throw TemplateStatusException(241)
                    }
                    service.getCaseStageList(projectId)
                }
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun changeStageListOrder(projectId: String, list: List<CaseStageBean>, subscriber: DisposableSubscriber<Boolean>) {
        // Only ids are sent, in list order; a list of stages 3, 1, 2 sends [id of 3, id of 1, id
        // of 2] as the new order.
        val sortList = list.map { it.id }
        service.sortCaseStage(object : HashMap<String, Any>(){
            init {
                put("project_id",projectId)
                put("stage_sort",sortList)
                put("client_type","3")
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }

    override fun addNewCaseStage(projectId: String, stageName: String, subscriber: DisposableSubscriber<String>) {
        service.addNewStage(object :HashMap<String,Any>(){
            init {
                put("project_id",projectId)
                put("name",stageName)
                put("client_type","3")
            }
        })
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map {
                    // A body without "stage_id" makes getString throw JSONException, which reaches
                    // the subscriber's onError; it is not retried because retryWhen comes earlier
                    // in the chain.
                    JSONObject(it.json).getString("stage_id")
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)

    }
}
