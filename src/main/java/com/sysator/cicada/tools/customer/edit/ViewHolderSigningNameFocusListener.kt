/*
 * Focus listener that stores the field's trimmed text in the adapter's customerBean.name once
 * focus is lost; gaining focus does nothing.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class ViewHolderSigningNameFocusListener(
        private val holder: CacheViewHolder,
        private val adapter: EditCustomerAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if(!hasFocus){
            // This cast assumes the listener sits on an EditText.
            adapter.customerBean.name = (view as EditText).editableText.toString().trim()
        }
    }
}
