/*
 * Handles the option picked in the upload dialog: 0 creates a folder through an input dialog,
 * while 1 picks a file and 2 takes a photo, both through the FileUploadFragment child. Each branch
 * first checks the matching project permission and stops with a toast if it is missing.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.cooperate.activity.create.FileUploadFragment
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.projecttab.SimpleInputDialog
import com.sysator.cicada.utils.ToastUtils

internal class UploadChoiceHandler(
    val fragment: ProjectFileFragment
) : (Int) -> Unit {

    override fun invoke(t: Int) {
        // Any other index is ignored.
        when (t) {
            0 -> {
                if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.ADD_FILE.name)) {
                    ToastUtils.showToast("你没有该项目的操作权限")
                    return
                }
                val dialog = SimpleInputDialog.newInstance(
                    "新建文件夹",
                    "请输入文件夹名称",
                    null,
                    50,
                    true
                )
                // The callback is given the dialog so it can dismiss it after saving.
                dialog.setOnSaveListener(NewFolderNameCallback(this, dialog))
                dialog.show(fragment.childFragmentManager, SimpleInputDialog::class.java.simpleName)
            }
            1 -> {
                if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.UPLOAD_FILE.name)) {
                    ToastUtils.showToast("你没有该项目的操作权限")
                    return
                }
                (fragment.childFragmentManager.findFragmentByTag(
                    FileUploadFragment::class.java.simpleName
                ) as? FileUploadFragment)?.also {
                    // The upload fragment is looked up by its class-name tag, and if it is missing
                    // or of another type nothing happens. The current folder id is set before
                    // selection starts.
                    it.setupBizId(fragment.currentFolderId)
                    it.goSelectFile()
                }
            }
            2 -> {
                // Taking a photo needs the same UPLOAD_FILE permission as picking a file.
                if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.UPLOAD_FILE.name)) {
                    ToastUtils.showToast("你没有该项目的操作权限")
                    return
                }
                (fragment.childFragmentManager.findFragmentByTag(
                    FileUploadFragment::class.java.simpleName
                ) as? FileUploadFragment)?.also {
                    it.setupBizId(fragment.currentFolderId)
                    it.takePicture()
                }
            }
        }
    }
}
