/*
 * On a tap, clears the customer-name error flag, redraws the name label from that flag, and opens
 * the input method on the name field.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class HeaderNameSignLambda(
    private val thisApply: EditText,
    private val holder: CacheViewHolder,
    private val adapter: CreateCustomerAdapter
) :
    Lambda<Unit>(1),
    Function1<View, Unit> {
    override fun invoke(it: View) {
        adapter.isErrorCustomerName = false
        // Because the flag was just set to false, getKeyString always receives false here; the
        // label is looked up inside this holder's container.
        holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey)
            .setText(getKeyString("客户名称*", adapter.isErrorCustomerName))
        openInputMethod(thisApply)
    }
}
