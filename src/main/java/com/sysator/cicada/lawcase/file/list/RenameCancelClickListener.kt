/*
 * Handles a cancel tap in the rename dialog: it closes the soft keyboard, clears focus from the
 * name field, then dismisses the fragment's dialog.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.closeInputMethodAndClearFocus

class RenameCancelClickListener(
    private val holder: CacheViewHolder,
    private val fragment: FileListFragment,
    private val isDirectory: Boolean,
    private val fileBean: FileBean
) : (View) -> Unit {
    override fun invoke(it: View) {
        holder.containerView.findViewById<EditText>(R.id.editFileName).let { editText ->
            editText.closeInputMethodAndClearFocus()
        }
        // dialog is nullable; when it is null, nothing is dismissed and only the keyboard is
        // closed.
        fragment.dialog?.run { dismiss() }
    }

}
