/*
 * Network side of the move-to feature. Each method builds a request on a ProjectService made by
 * ServiceFactory, lets RetryFilterFun govern retries and maps the response. It then applies
 * SchedulersTransformer and subscribes the caller's subscriber. Directory loads and clash checks
 * unwrap the body with HttpBodyFun, while the move itself maps to a Boolean through
 * HttpCodeBooleanFun.
 */
package com.sysator.cicada.lawcase.file.move

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.FileResponseBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.ProjectService
import io.reactivex.subscribers.DisposableSubscriber

/**
 * 移动到目录的接口模块
 */
class MoveToModule : MoveToContract.Module {
    /**
     * One service instance is created with the module and shared by all four calls.
     */
    private val service = ServiceFactory.create(ProjectService::class.java)
    override fun loadCurrentDirectory(fileBean: FileBean, subscriber: DisposableSubscriber<FileResponseBean>) {
        // Loads the project's directory listing with an empty search term, keyed only by the
        // bean's projectId.
        service.getCurrentDirectory(hashMapOf("project_id" to fileBean.projectId, "search" to ""))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer<FileResponseBean>())
                .subscribe(subscriber)
    }

    override fun loadCurrentDirectoryByRoot(fileBean: FileBean, subscriber: DisposableSubscriber<FileResponseBean>) {
        // Loads the listing under the bean's own id, again with an empty search string and its
        // projectId.
        service.getDirectoryByRootId(fileBean.id, "", fileBean.projectId)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer<FileResponseBean>())
                .subscribe(subscriber)
    }

    override fun checkRepeatInfo(id: String, fileNames: List<String>, folderNames: List<String>, subscriber: DisposableSubscriber<List<FileBean>>) {
        service.checkMoveRepeat(hashMapOf("parent_id" to id, "files" to fileNames, "folders" to folderNames))
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer<List<FileBean>>())
                .subscribe(subscriber)
    }

    override fun moveTo(target: String, fileList: ArrayList<HashMap<String, *>>, folderList: ArrayList<HashMap<String, *>>, subscriber: DisposableSubscriber<Boolean>) {
        service.moveTo(hashMapOf("target_id" to target, "files" to fileList, "folders" to folderList))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer<Boolean>())
                .subscribe(subscriber)
    }

}
