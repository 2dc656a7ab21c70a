/*
 * Declares the view, presenter and module roles for the OCR upload history screen. The presenter's
 * calls match the module's methods, and the module hands its results back through
 * DisposableSubscriber instances. showUploadList and showOCRStatus are the view calls for showing
 * those results.
 */
package com.sysator.cicada.tools.ocr.upload.history

import android.content.Context
import android.content.Intent

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean

import io.reactivex.subscribers.DisposableSubscriber

interface UploadListContract{

    interface View : BaseView{

        fun showUploadList(fileBeen : MutableList<FileBean>)

        fun showOCRStatus(fileBean : FileBean,action: Int,status: Int)

        fun skipToFileListActivity(intent: Intent)

    }

    interface Presenter : BasePresenter{

        fun onLoadUploadList()

        /**
         * The Boolean reports whether anything was deleted; see the module's deleteFile.
         */
        fun deleteFile(taskId: String): Boolean

        fun onCheckOCRStatus(fileBean: FileBean,action: Int)

        fun onSkipToFileListActivity(context: Context,fileBean : FileBean)
    }

    interface Module : BaseModule{

        fun loadUploadList(userId : String,subscriber : DisposableSubscriber<List<FileBean>>)

        fun deleteFile(taskId: String): Boolean

        /**
         * The subscriber receives the integer OCR status taken from the server response.
         */
        fun checkOCRStatus(ocrId : String,subscriber : DisposableSubscriber<Int>)

    }

}
