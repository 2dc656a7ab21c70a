/*
 * Keeps the adapter's customer bean in step with the name field, then triggers the adapter's name
 * check.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class CustomerNameFocusChangeListener(
        private val holder: CacheViewHolder,
        private val adapter: CreateCustomerAdapter
) : View.OnFocusChangeListener {
    // Stores the trimmed name once the field loses focus
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            // The cast assumes this listener is attached only to an EditText.
            adapter.customerBean.name = (v as EditText).editableText.toString().trim()
            // Runs after the store, so the check sees the new name.
            adapter.checkPersonNameValid()
        }
    }
}
