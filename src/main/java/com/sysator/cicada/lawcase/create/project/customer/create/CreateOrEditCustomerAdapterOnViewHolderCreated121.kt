/*
 * A click handler that opens the input method for the EditText passed in, whatever view was
 * clicked.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

class CreateOrEditCustomerAdapterOnViewHolderCreated121(
  val editText: EditText
) : Function1<View, Unit> {
  override fun invoke(it: View) {
    openInputMethod(editText)
  }
}
