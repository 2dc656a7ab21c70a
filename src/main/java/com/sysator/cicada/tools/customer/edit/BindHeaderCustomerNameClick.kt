/*
 * Click handler for the customer-name row: it resets the adapter's customer-name error flag,
 * relabels the row and opens input on the bound field.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod

internal class BindHeaderCustomerNameClick(
        private val text: EditText,
        private val holder: CacheViewHolder,
        private val adapter: EditCustomerAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        // Cleared before the label is rebuilt, so getKeyString receives false and produces the
        // non-error form of the label.
        adapter.isErrorCustomerName = false
        holder.containerView.findViewById<TextView>(R.id.txtCustomerNameKey)
                .text = getKeyString("客户名称*", adapter.isErrorCustomerName)
        text.openInputMethod()
    }
}
