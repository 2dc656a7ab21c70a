/*
 * When a contact row's name field loses focus, its trimmed text is saved as contactName on that
 * row's entry in the adapter's contactsList.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.tools.customer.ContactsInfoBean

class ContactsNameFocusChangeListener(
    private val holder: CacheViewHolder,
    private val adapter: CreateCustomerAdapter,
    private val groupPosition: Int,
    private val childPosition: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Saving happens only on focus loss, so text still being typed is not stored; for example,
        // "  abc  " is stored as "abc", indexed by childPosition.
        if (!hasFocus) {
            (adapter.contactsList[childPosition] as ContactsInfoBean).contactName =
                (v as EditText).editableText.toString().trim().toString()
        }
    }
}
