/*
 * On each focus change of an organization field, saves the trimmed text into its
 * CreateCustomerOrganizationBean when focus is lost, then logs the name and value.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.utils.LogUtils

class MyOrganizationFocusChangeListener(private val todoBean: CreateCustomerOrganizationBean) :
    View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (!hasFocus) {
            todoBean.value = (v as EditText).editableText.toString().trim().toString()
        }
        // This logs on focus gain as well, where it shows the value saved at the last focus loss.
        LogUtils.i("==", todoBean.name + " " + todoBean.value)
    }
}
