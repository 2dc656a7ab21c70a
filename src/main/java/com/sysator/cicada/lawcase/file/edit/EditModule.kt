/*
 * Deletes folders and files by sending their id lists to ProjectService. The call retries through
 * RetryFilterFun, maps the response to a Boolean with HttpCodeBooleanFun and applies
 * SchedulersTransformer before handing the result to the subscriber.
 */
package com.sysator.cicada.lawcase.file.edit

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

class EditModule : EditContract.Module {
    private val service: ProjectService

    init {
        service = ServiceFactory.create(ProjectService::class.java)
    }

    override fun deleteFile(folderIds: ArrayList<String>,
                            fileIds: ArrayList<String>,
                            subscriber: DisposableSubscriber<Boolean>) {
        // The capacity of 3 matches the three keys put below.
        val param: HashMap<String, Any> = HashMap(3)
        // The request always sends is_real as false. Both id lists go unchanged under folders and
        // files.
        param["is_real"] = false
        param["folders"] = folderIds
        param["files"] = fileIds

        service.deleteFile(param)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
