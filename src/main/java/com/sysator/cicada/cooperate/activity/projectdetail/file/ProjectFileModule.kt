/*
 * Issues the project-file network requests for the file screen and hands each result to a
 * subscriber supplied by the caller. Every method builds the same RxJava chain on a lazily created
 * cooperate project service. The raw call is retried through RetryFilterFun, its HTTP body is
 * extracted, and the body is then unwrapped either into data with ApiRequestWrapFun or into an
 * EmptyApiResponse. The result passes through SchedulersTransformer before it is subscribed.
 * Listing and search share one endpoint, and both tag the returned entries as folders or files.
 * Methods return nothing, and outcomes arrive only through the subscriber.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.cooperate.entity.EmptyApiResponse
import com.sysator.cicada.cooperate.entity.ProjectFileResponse
import com.sysator.cicada.cooperate.entity.TaskShareInfo
import com.sysator.cicada.cooperate.net.NetRequestFactory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.EmptyApiResponseWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer

import java.util.ArrayList

class ProjectFileModule : ProjectFileContract.Module {
    /**
     * Created on the first request and reused afterwards by every method of this instance.
     */
    private val coopProjectService by lazy {
        NetRequestFactory.createCooperateProjectService()
    }

    /**
     * selectedFolderId may be null and is passed as is. The keyword slot is always null here,
     * while searchProjectFile fills the keyword and leaves the folder null.
     */
    override fun loadProjectFile(projectId: String, selectedFolderId: String?, subscriber: DisposableSubscriberAdapter<ProjectFileResponse>) {
        // retryWhen sits directly on the service call, so a retry re-subscribes to the request
        // itself before any body extraction or tagging runs.
        coopProjectService.fetchProjectFiles(projectId, selectedFolderId, null)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .map {
                    // Folders and files arrive as separate nullable lists, and a null list is
                    // skipped. Each entry's isFolder is set from the list it came in, whatever the
                    // server sent.
                    it.folders?.forEach { folderItem ->
                        folderItem.isFolder = true
                    }

                    it.files?.forEach { file ->
                        file.isFolder = false
                        // Every fetched file gets uploadStatus 4, which overwrites any value it
                        // had.
                        file.uploadStatus = 4
                    }

                    // The same response object, changed in place, is passed on.
                    it
                }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun searchProjectFile(
            projectId: String?,
            keyWord: String,
            subscriber: DisposableSubscriberAdapter<ProjectFileResponse>
    ) {
        coopProjectService.apply {
            // With a null projectId nothing is requested and the subscriber is never subscribed,
            // so it receives neither a result nor an error.
            projectId?.let {
                fetchProjectFiles(it, null, keyWord)
                        .retryWhen(RetryFilterFun())
                        .map(HttpBodyFun())
                        .map(ApiRequestWrapFun())
                        .map {
                            // The tagging here is the same as in loadProjectFile: folders true,
                            // files false with uploadStatus 4.
                            it.folders?.forEach { folderItem ->
                                folderItem.isFolder = true
                            }

                            it.files?.forEach { file ->
                                file.isFolder = false
                                file.uploadStatus = 4
                            }

                            it
                        }
                        .compose(SchedulersTransformer())
                        .subscribe(subscriber)
            }
        }
    }

    override fun addNewFolder(
            projectId: String,
            pid: String?,
            folderName: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // pid is nullable and forwarded unchanged. EmptyApiResponseWrapFun yields an
        // EmptyApiResponse rather than a data payload.
        coopProjectService.addNewFolder(
                projectId,
                pid,
                folderName
        )
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun renameFile(
            projectId: String,
            newName: String,
            folder: Int,
            fileId: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The Int folder argument is forwarded as given. The order of project, name, folder and
        // file id must match the service signature.
        coopProjectService.renameFile(
                projectId,
                newName,
                folder,
                fileId
        )
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }


    override fun deleteFile(
            files: ArrayList<String>,
            folders: ArrayList<String>,
            ocr: ArrayList<Pair<String, String>>,
            projectId: String,
            subscriber: DisposableSubscriberAdapter<EmptyApiResponse>
    ) {
        // The body is a single map rather than separate parameters. files, folders and projectId
        // go in as given, while the ocr pairs are reshaped.
        coopProjectService.deleteFile(
                hashMapOf<String, Any?>().apply {
                    this["files"] = files
                    this["folders"] = folders
                    this["projectId"] = projectId
                    val ocrFile = ArrayList<Map<String, String>>()
                    // Each pair becomes one map of fileId to first and fileName to second; for
                    // example ("f1", "scan.pdf") becomes fileId f1 and fileName scan.pdf. An empty
                    // ocr list still puts an empty list under ocrFiles.
                    ocr.forEach {
                        val item = hashMapOf<String, String>()

                        item["fileId"] = it.first
                        item["fileName"] = it.second
                        ocrFile.add(item)
                    }

                    this["ocrFiles"] = ocrFile
                }

        )
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(EmptyApiResponseWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getFilePreviewUrl(id: String, subscriber: DisposableSubscriberAdapter<String>) {
        // The unwrapped data reaches the subscriber as a String.
        coopProjectService.getFilePreviewUrl(id)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun getFileShareUrl(fileId: String?, projectId: String?, subscriber: DisposableSubscriberAdapter<TaskShareInfo>) {
        // Both ids may be null and are passed by name, unchanged, to the service.
        coopProjectService.getFileShareUrl(fileId = fileId, projectId = projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map(ApiRequestWrapFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
