/*
 * Keeps the rename dialog's positive button in step with the name field. After each edit, the
 * button is enabled only when the field holds text that is not blank, and the field's activated
 * flag is cleared.
 */
package com.sysator.cicada.lawcase.file.list

import android.text.Editable
import android.widget.EditText
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.bean.FileBean

class RenameTextWatcher(
    private val holder: CacheViewHolder,
    private val fragment: FileListFragment,
    private val isDirectory: Boolean,
    private val fileBean: FileBean
) :
    TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        // trim drops every character up to and including the space, so " \t" gives length 0 and "a
        // " gives 1.
        val length = s.toString().trim { it <= ' ' }.length
        if (length > 0) {
            holder.containerView.findViewById<TextView>(R.id.txtPositive).apply {
                this.isEnabled = true
            }
        } else {
            holder.containerView.findViewById<TextView>(R.id.txtPositive).apply {
                this.isEnabled = false
            }
        }
        // Any activated state the field had, however it was set, lasts only until the next text
        // change.
        holder.containerView.findViewById<EditText>(R.id.editFileName).apply {
            this.isActivated = false
        }
    }
}
