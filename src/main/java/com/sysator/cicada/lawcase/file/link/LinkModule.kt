/*
 * Fetches project folder listings and links files to a task through ProjectService. Each listing
 * request is gated on a template check: the listing stream is subscribed only after
 * checkTemplateAdded reports its flag set, otherwise the subscriber gets an IllegalStateException
 * with message noTemplate. Results reach the caller's subscriber through SchedulersTransformer.
 */
package com.sysator.cicada.lawcase.file.link

import com.sysator.cicada.bean.FileResponseBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.file.list.FileExplorerModule
import com.sysator.cicada.service.ProjectService

import io.reactivex.subscribers.DisposableSubscriber

class LinkModule : FileExplorerModule(), LinkContract.Module {

    private val service = ServiceFactory.create(ProjectService::class.java)

    override fun getCurrentFileDirectory(
        projectId: String,
        keyword: String,
        subscriber: DisposableSubscriber<FileResponseBean>
    ) {
        service.getCurrentDirectory(hashMapOf(Pair("project_id", projectId), Pair("search", keyword)))
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose {
                // The upstream listing stream is wrapped here, so the template check runs first
                // and the listing request starts only inside flatMap; the retryWhen above applies
                // to the listing request, not to this check.
                service.checkTemplateAdded(projectId)
                    .map(HttpBodyFun())
                    .flatMap { flag ->
                        if (flag.isFlag) {
                            it
                        } else {
                            throw IllegalStateException("noTemplate")
                        }
                    }
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun getDirectoryByRootId(
        folderId: String,
        keyword: String,
        projectId: String,
        subscriber: DisposableSubscriber<FileResponseBean>
    ) {
        service.getDirectoryByRootId(folderId, keyword, projectId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .compose {
                // The same template gate as the current-directory call.
                service.checkTemplateAdded(projectId)
                    .map(HttpBodyFun())
                    .flatMap { flag ->
                        if (flag.isFlag) {
                            it
                        } else {
                            throw IllegalStateException("noTemplate")
                        }
                    }
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun linkToTask(targetId: String, fileIds: Array<String>, subscriber: DisposableSubscriber<Boolean>) {
        val map = HashMap<String, Any>(5)
        map["task_id"] = targetId
        // The ids go as an array under file_ids and the task id under task_id; HttpCodeBooleanFun
        // turns the response into the Boolean sent to the subscriber.
        map["file_ids"] = fileIds
        service.linkToTask(map).retryWhen(RetryFilterFun()).map(HttpCodeBooleanFun()).compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
