package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder

class ContactNameFocusChangeListener(
  val holder: CacheViewHolder,
  val adapter: CreateOrEditCustomerAdapter,
  val groupPosition: Int,
  val childPosition: Int
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View?, hasFocus: Boolean) {
    // Saves only when focus leaves. The view must be an EditText, or the cast throws.
    if (!hasFocus) {
      adapter.customerInfoBean.contactInfos[childPosition].contactName = (view as EditText).editableText.toString().trim()
    }
  }
}
