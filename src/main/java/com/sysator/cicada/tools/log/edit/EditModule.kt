/*
 * Sends a log to the tools service, either as a new entry or as an edit, and reports the outcome
 * as a Boolean to the caller's subscriber. Retries, mapping the response code to a Boolean and
 * thread switching are all applied here. The caller owns the subscriber and its disposal.
 */
package com.sysator.cicada.tools.log.edit

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ToolsService

import io.reactivex.subscribers.DisposableSubscriber

class EditModule : EditContract.Module {
    private val service = ServiceFactory.create(ToolsService::class.java)
    override fun commitLog(id: String?, content: String, date: String, merge: Boolean, subscriber: DisposableSubscriber<Boolean>) {
        // No id means a new log entry, otherwise the existing one is edited
        val request = if (id.isNullOrEmpty()) {
            // The merge flag goes to the server as 1 or 0, so true becomes 1.
            service.addLog(hashMapOf("content" to content, "date" to date, "is_summaries" to if (merge) 1 else 0))
        } else {
            service.editLog(hashMapOf("journal_id" to id, "new_content" to content, "is_summaries" to if (merge) 1 else 0))
        }
        // Retry filtering runs before the code check, so only the final response is mapped to a
        // Boolean.
        request.retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
