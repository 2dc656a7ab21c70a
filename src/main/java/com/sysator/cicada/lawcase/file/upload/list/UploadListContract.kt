/*
 * The module loads a user's upload records asynchronously into a caller-supplied subscriber and
 * deletes records by object key. The presenter drives both calls and tells the view which list to
 * show or which row position to remove.
 */
package com.sysator.cicada.lawcase.file.upload.list

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean

import io.reactivex.subscribers.DisposableSubscriber

interface UploadListContract {
    interface Module : BaseModule {
        fun loadUploadList(userId: String, subscriber: DisposableSubscriber<List<FileBean>>)
        fun deleteFile(objectKey: String)
    }

    interface View : BaseView {
        fun showUploadList(fileBeen: List<FileBean>)
        fun showDelete(position: Int)
    }

    interface Presenter : BasePresenter {
        fun onLoadUploadList()
        /**
         * position is used only by the view, and the module deletes by objectKey alone.
         */
        fun onDeleteFile(position: Int, objectKey: String)
    }
}
