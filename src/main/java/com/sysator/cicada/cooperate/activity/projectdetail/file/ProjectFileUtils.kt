/*
 * Shows the dialogs for moving, renaming and deleting project files, and calls the caller's block
 * only when the user confirms. Each helper builds a dialog, attaches its listener, then shows it
 * on the given FragmentManager with the dialog class's simple name as the tag.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.content.Context
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE

import androidx.fragment.app.FragmentManager

import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projecttab.SimpleInputDialog
import com.sysator.cicada.cooperate.entity.ProjectFileBean

import java.util.ArrayList

object ProjectFileUtils {

    fun moveFile(
        files: ArrayList<String>,
        folders: ArrayList<String>,
        projectId: String,
        block: () -> Unit,
        fragmentManager: FragmentManager
    ) {
        val moveFileDialog = MoveFileDialog.newInstance(files, folders, projectId)
        // The listener is attached before show so that a result from the dialog reaches block.
        moveFileDialog.setResultListener(block)
        moveFileDialog.show(fragmentManager, MoveFileDialog::class.java.simpleName)
    }

    fun renameFile(file: ProjectFileBean, fragmentManager: FragmentManager, block: (String) -> Unit) {
        // The input is prefilled with the file's current name.
        val dialog = SimpleInputDialog.newInstance("重命名", "请输入文件夹名称", file.name, 50)
        dialog.setOnSaveListener {
            // Dismissed first, so the dialog closes even when the input is rejected.
            dialog.dismiss()
            // Blank input is ignored; otherwise the name is passed on as typed
            val newName = it.takeIf { name ->
                name.trim().isNotBlank()
            }
            // For example, "  a " is passed on with its spaces, while "   " gives null and block
            // is not called.
            if (newName != null) {
                block(newName)
            }
        }
        dialog.show(fragmentManager, SimpleInputDialog::class.java.simpleName)
    }

    fun deleteFile(block: () -> Unit, fragmentManager: FragmentManager) {
        val dialog = SimpleMessageDialog.newInstance(
                        "删除文件", "删除的文件可在15天内通过回收站还原，是否确认删除？",
                        "删除", "取消"
                    )
                    // The positive button runs block without dismissing here; the negative button
                    // only dismisses; any other button value is ignored.
                    dialog.setOnClickListener { di, i ->
                        when (i) {
                            BUTTON_POSITIVE -> {
                                block()
                            }
                            BUTTON_NEGATIVE -> {
                                di.dismiss()
                            }
                        }
                    }
                    dialog.show(fragmentManager, SimpleMessageDialog::class.java.simpleName)
    }

    fun openFile(context: Context?, file: ProjectFileBean) {

    }
}
