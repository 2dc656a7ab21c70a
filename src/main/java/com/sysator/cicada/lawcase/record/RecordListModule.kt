/*
 * Implements the record module over the project service. Each call builds an RxJava chain that
 * retries through RetryFilterFun, unwraps the body with HttpBodyFun, applies the shared scheduler
 * transformer and hands the result to the caller's subscriber. Fetching passes the paging anchor
 * and filter straight through. Posting first assembles a request map of mention ids, project id
 * and content.
 */
package com.sysator.cicada.lawcase.record

import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.RecordBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class RecordListModule : RecordContract.Module {

    /**
     * One service instance is created per module and shared by both requests.
     */
    private val service = ServiceFactory.create<ProjectService>()

    override fun getRecordList(projectId: String, recordId: String, filter: String, subscriber: DisposableSubscriber<ListResponse<RecordBean>>) {
        service.getRecordList(projectId, recordId, filter)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun postRecord(projectId: String, recordContent: String, atIds: Array<String>?, subscriber: DisposableSubscriber<RecordBean>) {
        val applicationLabel = hashMapOf<String, Any>()
        // The set drops duplicate ids but is used only when "-1" is present; for example
        // ["a","-1","a"] is sent as ["-1","a"], with the other ids in set order.
        val mentionId = HashSet(atIds?.toList() ?: emptyList())
        // "-1" is moved to the front of the mention list when present
        if (mentionId.remove("-1")) {
            val category = ArrayList(mentionId)
            category.add(0, "-1")
            applicationLabel["mention"] = category
        } else {
            // Without "-1" the ids go out unchanged, duplicates included, and a null array becomes
            // an empty list.
            applicationLabel["mention"] = atIds?.toList() ?: listOf<String>()
        }
        applicationLabel["project_id"] = projectId
        applicationLabel["content"] = recordContent
        service.commitNewRecord(applicationLabel)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
