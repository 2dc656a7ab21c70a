/*
 * A click handler that resets the adapter's isErrorCustomerName flag to false before opening the
 * input method for the EditText it holds, whatever view was clicked.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.openInputMethod

class ViewHolderOpenCustomerNameInputMethodOnClick(
  val editText: EditText,
  val adapter: CreateOrEditCustomerAdapter,
  val holder: CacheViewHolder
) : Function1<View, Unit> {
  override fun invoke(it: View) {
    adapter.isErrorCustomerName = false
    openInputMethod(editText)
  }
}
