/*
 * On a tap, clears one contact row's name-error flag, redraws that row's label with the flag off,
 * and opens the input method on the row's name field.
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

class ContactsNameOpenInputLambda(
    private val thisApply: EditText,
    private val holder: CacheViewHolder,
    private val adapter: CreateCustomerAdapter,
    private val groupPosition: Int,
    private val childPosition: Int
) : Lambda<Unit>(1), Function1<View, Unit> {
    override fun invoke(it: View) {
        // contactsNameList is indexed by childPosition, the same index
        // ContactsNameFocusChangeListener uses for contactsList.
        adapter.contactsNameList[childPosition] = false
        // The label is found inside this row's own container, and getKeyString receives false to
        // match the cleared flag.
        holder.containerView.findViewById<TextView>(R.id.txtContactsKey)
            .setText(getKeyString("联系人*", false))
        openInputMethod(thisApply)
    }
}
