/*
 * A click handler that clears the adapter's isErrorCustomerName flag and then opens the input
 * method for the EditText it was built with.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

class BindHeaderOpenCustomerNameInputMethodOnClick(
  val editText: EditText,
  val adapter: CreateOrEditCustomerAdapter
) : Function1<View, Unit> {
  override fun invoke(it: View) {
    adapter.isErrorCustomerName = false
    openInputMethod(editText)
  }
}
