/*
 * When the customer-name field loses focus, its trimmed text is stored in the adapter's
 * customerBean, and then the adapter's name check runs.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class HeaderNameFocusChangeListener(
    private val holder: CacheViewHolder,
    private val adapter: CreateCustomerAdapter
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            adapter.customerBean.name = (v as EditText).editableText.toString().trim().toString()
            // The check runs after the assignment, so it sees the newly stored name.
            adapter.checkPersonNameValid()
        }
    }
}
