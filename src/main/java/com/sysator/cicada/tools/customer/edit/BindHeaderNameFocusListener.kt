/*
 * Focus listener that, once the field loses focus, stores its trimmed text in the adapter's
 * customerBean.name; gaining focus changes nothing.
 */
package com.sysator.cicada.tools.customer.edit

import android.view.View
import android.widget.EditText

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

internal class BindHeaderNameFocusListener(
        private val holder: CacheViewHolder,
        private val adapter: EditCustomerAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        if(!hasFocus){
            // The cast requires this listener to be attached only to an EditText.
            adapter.customerBean.name = (view as EditText).editableText.toString().trim()
        }
    }
}
