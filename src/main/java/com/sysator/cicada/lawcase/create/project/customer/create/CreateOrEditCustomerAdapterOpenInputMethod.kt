/*
 * Wraps an EditText as a (View) -> Unit callback that opens the input method for that field,
 * whatever view is passed in.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText

import com.sysator.cicada.openInputMethod

class CreateOrEditCustomerAdapterOpenInputMethod(private val editText: EditText) :
    ((View) -> Unit) {
    override fun invoke(v: View) {
        editText.openInputMethod()
    }
}
