/*
 * On click, clears the adapter's customer-name error flag, then opens the input method on the held
 * field.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class CustomerNameOpenInputOnClick(
        private val text: EditText,
        private val adapter: CreateCustomerAdapter
) : (View) -> Unit {
    override fun invoke(v: View) {
        adapter.isErrorCustomerName = false
        text.openInputMethod()
    }
}
