/*
 * Defines the MVP contract for the file edit screen. Move requests become an Intent handed to
 * View.showMove, and delete requests become a Module.deleteFile call whose Boolean result leads to
 * View.showDelete.
 */
package com.sysator.cicada.lawcase.file.edit

import android.content.Context
import android.content.Intent
import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FileBean
import io.reactivex.subscribers.DisposableSubscriber

interface EditContract {
    interface View : BaseView {
        fun showDelete(fileIds: ArrayList<String>)
        fun showMove(moveIntent: Intent)
    }

    interface Module : BaseModule {
        fun deleteFile(folderIds: ArrayList<String>,
                       fileIds: ArrayList<String>,
                       subscriber: DisposableSubscriber<Boolean>)
    }

    interface Presenter : BasePresenter {
        /**
         * Takes FileBean lists, whereas onDelete takes plain id strings.
         */
        fun onMove(context: Context,
                   folderIds: ArrayList<FileBean>,
                   fileIds: ArrayList<FileBean>)

        fun onDelete(folderIds: ArrayList<String>,
                     fileIds: ArrayList<String>)
    }
}
