/*
 * Declares the MVP roles for the upload picker. The view shows selection text and returns the
 * uploaded files. The module requests upload parameters from the server. The presenter is also a
 * ChoiceInterface<String>, so picker fragments can add and remove file paths on it directly.
 */
package com.sysator.cicada.lawcase.file.upload.local

import android.content.Context

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadCallback

import io.reactivex.subscribers.DisposableSubscriber

interface UploadContract {

    interface View: BaseView {

        fun showChoiceInformation(information: String)
        fun showUploadComplete(files: ArrayList<FileBean>)

    }

    interface Module: BaseModule {

        fun getCallback(projectId: String, targetFolderId: String, fileName: String, fileType: Int, override: Boolean, relationId: String, uploadSourceType: Int, subscriber: DisposableSubscriber<UploadCallbackBean>)

        fun getOCRCallback(path: String, projectId: String, name: String, fileName: String, fileType: String, subscriber: DisposableSubscriber<OCRUploadCallback>)

    }

    interface Presenter: BasePresenter, ChoiceInterface<String> {

        /**
         * Must run before files are selected, because addCheckedFile reads the limit this sets.
         */
        fun setInitMaxFileCount()

        fun onUploadFiles(context: Context)

    }

}
