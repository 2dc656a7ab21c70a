/*
 * Presenter for the file edit screen that keeps the project id and root folder id. With them it
 * turns move requests into a MoveToActivity Intent for the view to launch. Delete requests go to
 * the module, and on a true result the removed ids are reported to the view. subscribe loads
 * nothing.
 */
package com.sysator.cicada.lawcase.file.edit

import android.content.Context
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.move.MoveToActivity

class EditPresenter(view: EditContract.View,
                    module: EditContract.Module,
                    private val projectId: String,
                    private val rootFolderId: String) : BasePresenterImpl<EditContract.View, EditContract.Module>(view, module)
        , EditContract.Presenter {

    override fun onMove(context: Context,
                        folderIds: ArrayList<FileBean>,
                        fileIds: ArrayList<FileBean>) {
        // Only builds the Intent; the view receives it through showMove and starts it.
        view.showMove(MoveToActivity.open(context, projectId, rootFolderId, folderIds, fileIds))
    }

    override fun onDelete(folderIds: ArrayList<String>,
                          fileIds: ArrayList<String>) {
        module.deleteFile(folderIds, fileIds, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(result: Boolean) {
                // This appends the file ids to the caller's folderIds list, so showDelete gets
                // folder and file ids in one list, folders first. A failed delete removes nothing.
                if (result) {
                    folderIds.addAll(fileIds)
                    view.showDelete(folderIds)
                }
            }
        }.also { addDisposable(it) })
    }

    override fun subscribe() {}

}
