/*
 * Click handler for a list item's signing customer-name row: it clears isErrorCustomerName,
 * relabels txtSigningCustomerNameKey for the non-error state and calls openInputMethod on the
 * field.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod

internal class ViewHolderSigningNameClick(
        private val text: EditText,
        private val holder: CacheViewHolder,
        private val adapter: EditCustomerAdapter) : (View) -> Unit {
    override fun invoke(view: View) {
        // Cleared first so getKeyString builds the label without the error marking.
        adapter.isErrorCustomerName = false
        holder.containerView.findViewById<TextView>(R.id.txtSigningCustomerNameKey)
                .text = getKeyString("客户名称*", adapter.isErrorCustomerName)
        text.openInputMethod()
    }
}
