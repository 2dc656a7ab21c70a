/*
 * Connects the upload-history screen to its module. The list loads for the current session's
 * userId, and the OCR state of a file is reported back together with the caller's action code.
 * Each subscriber is registered through addDisposable before the module call starts it.
 */
package com.sysator.cicada.tools.ocr.upload.history

import android.content.Context
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.list.FileListActivity

/**
 * OCR upload history: the signed-in user's upload records (SQLite), their deletion, the OCR
 * state of a file and the folder a result went to.
 */
class UploadListPresenter(view: UploadListContract.View, module: UploadListContract.Module) :
    BasePresenterImpl<UploadListContract.View, UploadListContract.Module>(view, module), UploadListContract.Presenter {

    override fun subscribe() {}

    override fun onLoadUploadList() {
        val subscriber = object : DisposableSubscriberAdapter<List<FileBean>>(view, false) {
            override fun onNext(t: List<FileBean>) {
                view.showUploadList(t.toMutableList())
            }
        }
        addDisposable(subscriber)
        module.loadUploadList(SessionProvider.get().userId, subscriber)
    }

    override fun deleteFile(taskId: String): Boolean = module.deleteFile(taskId)

    /**
     * action is passed through unchanged to showOCRStatus, so the view can tell which request
     * produced the status.
     */
    override fun onCheckOCRStatus(fileBean: FileBean, action: Int) {
        val subscriber = object : DisposableSubscriberAdapter<Int>(view) {
            override fun onNext(t: Int) {
                view.showOCRStatus(fileBean, action, t)
            }
        }
        addDisposable(subscriber)
        // Queries the target id from the file's upload info, and falls back to the file's own id
        // when the upload info has none.
        module.checkOCRStatus(fileBean.uploadInfo.targetId ?: fileBean.id, subscriber)
    }

    override fun onSkipToFileListActivity(context: Context, fileBean: FileBean) {
        // The intent comes from FileListActivity.open, which gets the file's project, parent
        // folder, name and id; the view decides how to start it.
        view.skipToFileListActivity(FileListActivity.open(context, fileBean.projectId, fileBean.parentId, "", fileBean.name, fileBean.id))
    }
}
