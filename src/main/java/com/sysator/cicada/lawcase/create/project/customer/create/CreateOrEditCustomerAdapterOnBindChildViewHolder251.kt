/*
 * A click handler that ignores the clicked view and opens the input method for its stored
 * EditText.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import com.sysator.cicada.openInputMethod

class CreateOrEditCustomerAdapterOnBindChildViewHolder251(
  val editText: EditText
) : Function1<View, Unit> {
  override fun invoke(it: View) {
    openInputMethod(editText)
  }
}
