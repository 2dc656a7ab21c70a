/*
 * After any text change, clears the activated state of the dialog's name field, looking the field
 * up through the holder each time.
 */
package com.sysator.cicada.tools.approval.finance

import android.text.Editable
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter

class EditNameTextWatcher(
    private val holder: CacheViewHolder
) : TextWatcherAdapter() {

    override fun afterTextChanged(s: Editable) {
        holder.containerView.findViewById<EditText>(R.id.editName).isActivated = false
    }
}
