/*
 * A one-argument function that ignores the view it is invoked with and calls openInputMethod on
 * the captured EditText.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod
import kotlin.jvm.internal.Lambda

internal class OrganizationInfoInputClick(private val editText: EditText) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        openInputMethod(editText)
    }
}
