/*
 * A click handler for one contact row that clears the adapter's contactsNameList flag at
 * childPosition, rewrites that row's name label, then opens the keyboard for the name field.
 */
package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod

class OpenContactNameInputMethodOnClick(
  val editText: EditText,
  val holder: CacheViewHolder,
  val adapter: CreateOrEditCustomerAdapter,
  val groupPosition: Int,
  val childPosition: Int
) : Function1<View, Unit> {
  override fun invoke(it: View) {
    adapter.contactsNameList[childPosition] = false
    // The label is found inside the holder's own containerView, so only this row's label changes;
    // childPosition must be a valid index into contactsNameList.
    holder.containerView.findViewById<TextView>(R.id.txtContactsKey).text = getKeyString("联系人*",false)
    openInputMethod(editText)
  }
}
