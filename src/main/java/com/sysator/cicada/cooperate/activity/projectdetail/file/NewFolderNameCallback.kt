/*
 * Takes the name typed into the new-folder dialog, closes the dialog and asks the presenter to
 * create the folder inside the current folder.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import com.sysator.cicada.cooperate.activity.projecttab.SimpleInputDialog

internal class NewFolderNameCallback(
    private val handler: UploadChoiceHandler,
    private val dialog: SimpleInputDialog
) : (String) -> Unit {

    override fun invoke(name: String) {
        dialog.dismiss()
        // Blank input falls back to the default folder name.
        val realName = if (name.isNotBlank()) name else "新建文件夹"
        handler.fragment.presenter.addNewFolder(
            handler.fragment.projectId,
            handler.fragment.currentFolderId,
            realName
        )
    }
}
