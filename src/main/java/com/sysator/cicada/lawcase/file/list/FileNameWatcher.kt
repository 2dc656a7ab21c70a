/*
 * After every edit of the file-name field in the holder's view, enables the positive button only
 * when the text is not blank, and clears the field's activated state.
 */
package com.sysator.cicada.lawcase.file.list

import android.text.Editable
import android.widget.EditText
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter

class FileNameWatcher(private val holder: CacheViewHolder) :
    TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        val editString = s.toString()
        // trim with it <= ' ' strips spaces and control characters, so "   " gives length 0 and
        // disables the button.
        val length = editString.trim { it <= ' ' }.length
        holder.containerView.findViewById<TextView>(R.id.txtPositive).apply {
            isEnabled = length > 0
        }
        holder.containerView.findViewById<EditText>(R.id.editFileName).apply {
            isActivated = false
        }
    }
}
