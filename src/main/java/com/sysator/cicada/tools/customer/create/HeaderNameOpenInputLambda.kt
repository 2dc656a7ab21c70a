/*
 * Tap handler for the customer-name field: it clears the adapter's isErrorCustomerName flag, then
 * opens the input method on the captured EditText.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class HeaderNameOpenInputLambda(
    private val thisApply: EditText,
    private val adapter: CreateCustomerAdapter
) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        // The flag is set to false on every tap, whatever its earlier value.
        adapter.isErrorCustomerName = false
        openInputMethod(thisApply)
    }
}
