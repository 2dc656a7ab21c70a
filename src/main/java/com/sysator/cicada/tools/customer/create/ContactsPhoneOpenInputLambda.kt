/*
 * On a tap, clears one contact row's phone-error flag, redraws that row's phone label with the
 * flag off, and opens the input method on the row's phone field.
 */
package com.sysator.cicada.tools.customer.create

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class ContactsPhoneOpenInputLambda(
    private val thisApply: EditText,
    private val holder: CacheViewHolder,
    private val adapter: CreateCustomerAdapter,
    private val groupPosition: Int,
    private val childPosition: Int
) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        // contactsPhoneList is indexed by childPosition, the same index
        // ContactsPhoneFocusChangeListener uses for contactsList.
        adapter.contactsPhoneList[childPosition] = false
        // The label is looked up in this row's own container, and getKeyString receives false,
        // matching the flag just cleared.
        holder.containerView.findViewById<TextView>(R.id.txtContactNumberKey)
            .setText(getKeyString("联系电话*", false))
        openInputMethod(thisApply)
    }
}
