/*
 * Cancel handler for the new-directory dialog: it finds the name field in the holder's view, hides
 * the soft keyboard and clears its focus, then dismisses the dialog without creating anything.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.closeInputMethodAndClearFocus

/**
 * 新建目录点击监听
 */
class NewDirectoryCancelClick(
        private val holder: CacheViewHolder,
        private val fragment: FileListFragment,
        private val dialog: AlertDialog
) : (View) -> Unit {
    override fun invoke(it: View) {
        val edit = holder.containerView.findViewById<EditText>(R.id.editFileName)
        edit!!.closeInputMethodAndClearFocus()
        dialog.dismiss()
    }
}
