/*
 * On click, clears the customer-name error flag and redraws the signing name label from that flag.
 * It then opens the input method.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod

class SigningCustomerNameOpenInputOnClick(
        private val text: EditText,
        private val holder: CacheViewHolder,
        private val adapter: CreateCustomerAdapter
) : (View) -> Unit {
    override fun invoke(v: View) {
        adapter.isErrorCustomerName = false
        // The label is rebuilt right after the reset, so getKeyString always receives false here.
        holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey)
                .text = getKeyString("客户名称*", adapter.isErrorCustomerName)
        text.openInputMethod()
    }
}
