/*
 * Loads a project's subfolders and sends file-move requests through a lazily created cooperate
 * project service. Both requests use the same Rx chain: the service call, a retry policy from
 * RetryFilterFun, an unwrap of the HTTP body, an unwrap of the API wrapper, a scheduler switch,
 * and then the caller's subscriber. The caller owns that subscriber, so it also owns success
 * handling, error handling and disposal.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectFileBean
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

import java.util.ArrayList

class MoveFileModule : MoveFileContract.Module {
    /**
     * The service is built on the first request and then reused for every later call on this
     * module.
     */
    private val coopProjectService by lazy { NetRequestFactory.createCooperateProjectService() }
    override fun loadProjectFolder(projectId: String, parentFolderId: String?, apply: DisposableSubscriberAdapter<ArrayList<ProjectFileBean>>) {
        // The third query argument is always null, and only the response's folders survive the
        // later map, so the files in the response are dropped.
        coopProjectService.fetchProjectFiles(projectId, parentFolderId, null)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .map { it.folders }
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

    override fun moveFile(files: ArrayList<String>?, folders: ArrayList<String>?, targetId: String?, projectId: String?, apply: DisposableSubscriberAdapter<EmptyApiResponse>) {
        // Null lists or ids still go into the body map as null values under their keys.
        coopProjectService.moveFile(
                hashMapOf(
                        "files" to files,
                        "folders" to folders,
                        "projectId" to projectId,
                        "targetId" to targetId
                )
        ).retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(apply)
    }

}
