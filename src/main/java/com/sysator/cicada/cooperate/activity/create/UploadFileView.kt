/*
 * Callbacks for an upload screen: per-file start, progress, success, failure and cancel events, an
 * all-done event, preview URL delivery, and the Activity UploadFilePresenter uses to bind the
 * upload service.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Activity
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean

interface UploadFileView : BaseView {
    fun onAllFileUpload()
    fun onFileUploadProgressChange(jobInfo: FileBean)
    fun onFileUploadFail(jobInfo: FileBean)
    fun onUploadCancled(jobInfo: FileBean)
    fun onFileUploadStart(jobInfo: FileBean)
    fun onFileUploadSuccess(jobInfo: FileBean)
    fun onPreviewUrlLoaded(url: String, showName: String)
    fun getActivityInstance(): Activity
}
