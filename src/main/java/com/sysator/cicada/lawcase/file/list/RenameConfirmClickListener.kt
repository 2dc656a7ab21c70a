/*
 * Handles a confirm tap in the rename dialog. If the name is unchanged, the dialog simply closes.
 * Otherwise the keyboard closes and the original bean and the new text go to
 * presenter.onCheckRepeat.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.closeInputMethodAndClearFocus

class RenameConfirmClickListener(
    private val holder: CacheViewHolder,
    private val fragment: FileListFragment,
    private val isDirectory: Boolean,
    private val fileBean: FileBean
) : (View) -> Unit {

    override fun invoke(it: View) {
        holder.containerView.findViewById<EditText>(R.id.editFileName).let {
            val input = it.text.toString()
            // The early return needs both an unchanged name and a showing dialog. An unchanged
            // name with a null or hidden dialog still reaches onCheckRepeat. The input is neither
            // trimmed before this comparison nor before it is passed on.
            if (input == fileBean.name) {
                fragment.dialog?.run {
                    if (isShowing) {
                        dismiss()
                        it.closeInputMethodAndClearFocus()
                        return
                    }
                }
            }
            if (it != null) {
                it.closeInputMethodAndClearFocus()
            }
            fragment.presenter.onCheckRepeat(fileBean, input)
        }
    }

}
