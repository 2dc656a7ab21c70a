/*
 * Builds the two comment requests on ProjectService: publishing a comment with its mentions and
 * attached file ids, and fetching the upload callback data for one attachment. Each call passes
 * through RetryFilterFun, maps the response and applies SchedulersTransformer before it reaches
 * the caller's subscriber.
 */
package com.sysator.cicada.task.comment

import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber
import java.util.HashMap
import java.util.HashSet

class CommentPublishModule : CommentPublishContract.Module {
    private val service = ServiceFactory.create(ProjectService::class.java)
    override fun publishComment(taskId: String, content: CharSequence, at: ArrayList<String>, options: ArrayList<String>,
                                subscriber: DisposableSubscriber<Boolean>) {
        // de-duplicate mentions, keeping "-1" first
        val set = HashSet(at)
        // The caller's list is rewritten in place. For example, ["3", "-1", "3"] becomes ["-1",
        // "3"], and HashSet iteration sets the order of the entries after "-1".
        at.clear()
        if (set.remove("-1")) at.add("-1")
        at.addAll(set)

        val params = HashMap<String, Any>().apply {
            put("task_id", taskId)
            put("content", content.toString())
            put("mention", at)
            put("file_ids", options)
        }
        // HttpCodeBooleanFun turns the response into the Boolean that the subscriber receives as
        // the publish result.
        service.addComment(params).retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The task id is sent as relationId, and uploadSourceType is the literal 4 in this request.
     */
    override fun getCallback(projectId: String, taskId: String, fileName: String, isOffice: Boolean,
                             subscriber: DisposableSubscriber<UploadCallbackBean>) {
        // Office files are requested with type 1 and all others with type 2. The
        // SchedulersTransformer is applied here, as in publishComment.
        service.getOptionsCallback(projectId, relationId = taskId, fileName = fileName, fileType = if (isOffice) 1 else 2, uploadSourceType = 4)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun<UploadCallbackBean>())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

}
