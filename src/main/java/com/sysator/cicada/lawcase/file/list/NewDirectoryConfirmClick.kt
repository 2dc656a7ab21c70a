/*
 * Confirm handler for the new-directory dialog: it hides the keyboard and dismisses the dialog,
 * then passes the trimmed text of the name field to the fragment's presenter. It disables the
 * clicked view before that call, so a second click has no effect.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethodAndClearFocus

/**
 * 新建目录确定按钮
 */
class NewDirectoryConfirmClick(
        private val holder: CacheViewHolder,
        private val fragment: FileListFragment,
        private val dialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        val edit = holder.containerView.findViewById<EditText>(R.id.editFileName)
        edit!!.closeInputMethodAndClearFocus()
        dialog.dismiss()
        // A view already disabled by an earlier click returns here, so onNewDirectory is not
        // called again while the button stays disabled, though the dialog is still dismissed.
        if (!it.isEnabled) {
            return
        }
        it.isEnabled = false
        holder.containerView.findViewById<EditText>(R.id.editFileName)!!.run {
            fragment.presenter.onNewDirectory(text.toString().trim())
        }
    }
}
