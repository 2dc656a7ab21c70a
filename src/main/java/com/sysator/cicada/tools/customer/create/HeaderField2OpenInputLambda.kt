/*
 * Click callback bound to one EditText; invoke ignores its view argument and passes the captured
 * field to openInputMethod.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class HeaderField2OpenInputLambda(private val thisApply: EditText) :
    Lambda<Unit>(1),
    Function1<View, Unit> {
    override fun invoke(it: View) {
        openInputMethod(thisApply)
    }
}
