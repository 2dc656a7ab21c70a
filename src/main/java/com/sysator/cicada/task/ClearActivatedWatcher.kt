/*
 * Clears the given EditText's activated state on every afterTextChanged callback.
 */
package com.sysator.cicada.task

import android.text.Editable
import android.widget.EditText
import com.sysator.cicada.base.adapter.TextWatcherAdapter

class ClearActivatedWatcher
constructor(private val editText: EditText) : TextWatcherAdapter() {
    override fun afterTextChanged(s: Editable) {
        editText.isActivated = false
    }
}
