package com.sysator.cicada.lawcase.create.project.customer.create

import android.view.View
import android.widget.EditText
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.tools.customer.ContactsInfoBean

class CreateOrEditCustomerAdapterOnBindChildViewHolder2InlinedApplyLambda3(
  val holder: CacheViewHolder,
  val adapter: CreateOrEditCustomerAdapter,
  val groupPosition: Int,
  val childPosition: Int
) : View.OnFocusChangeListener {
  override fun onFocusChange(view: View?, hasFocus: Boolean) {
    // Saves only when focus leaves. The view must be an EditText and contactInfos[childPosition] a
    // ContactsInfoBean, or the casts throw.
    if (!hasFocus) {
      (adapter.customerInfoBean.contactInfos[childPosition] as ContactsInfoBean).contactName = (view as EditText).editableText.toString().trim()
    }
  }
}
