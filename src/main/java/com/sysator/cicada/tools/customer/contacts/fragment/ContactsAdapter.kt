/*
 * Shows contact records as list rows for ContactsListFragment, with one contacts_item layout per
 * record. Each row is inflated with the fragment's inflater. The phone icon is set once when the
 * row is created, and the name icon is shown or hidden from the fragment's isParticipation flag at
 * that moment. Binding fills each text field and shows "无" for empty optional fields. It also
 * attaches click handlers: the phone icon dials through the fragment, and the name label opens the
 * edit screen only in participation mode.
 */
package com.sysator.cicada.tools.customer.contacts.fragment

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.contacts.createoredit.CreateOrEditContactsActivity
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * Keeps the fragment so rows can use its inflater, context, isParticipation flag and callPhone.
 */
internal class ContactsAdapter(private val fragment: ContactsListFragment) : AutoRefreshAdapter<CacheViewHolder, ContactsInfoBean>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val cacheViewHolder = CacheViewHolder(fragment.layoutInflater.inflate(R.layout.contacts_item, parent, false))
        cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftContactsPhone).text = ""
        cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftContactsPhone)
            .setIcon(Color.TRANSPARENT, 22, R.string.icon_phone_circle)
        // This runs only when a holder is created, so an inflated row keeps the visibility it got
        // then.
        cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftContactsName).visibility =
            if (fragment.isParticipation) View.VISIBLE else View.GONE
        return cacheViewHolder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        // Reads the record at this position from the adapter's own list.
        val contactsInfo = this[position]
        holder.containerView.findViewById<TextView>(R.id.txtContactsNameValue).text = contactsInfo.contactName
        holder.containerView.findViewById<TextView>(R.id.txtContactsPhoneValue).text = contactsInfo.contactPhone
        holder.containerView.findViewById<TextView>(R.id.txtContactsPositionValue).text =
            contactsInfo.position.takeUnless { it.isNullOrEmpty() }?:"无"
        holder.containerView.findViewById<TextView>(R.id.txtContactsOtherInfoValue).text =
            contactsInfo.otherInfo.takeUnless { it.isNullOrEmpty() }?:"无"
        holder.containerView.findViewById<TextView>(R.id.txtIdentificationValue).text =
            contactsInfo.identificationNumber.takeUnless { it.isNullOrEmpty() }?:"无"
        holder.containerView.findViewById<TextView>(R.id.txtEmailValue).text =
            contactsInfo.email.takeUnless { it.isNullOrEmpty() }?:"无"
        holder.containerView.findViewById<TextView>(R.id.txtAddressValue).text =
            contactsInfo.address.takeUnless { it.isNullOrEmpty() }?:"无"
        holder.containerView.findViewById<TextView>(R.id.txtExpressAddressValue).text =
            contactsInfo.mailAddress.takeUnless { it.isNullOrEmpty() }?:"无"

        holder.containerView.findViewById<IconFontTextView>(R.id.iftContactsPhone)
            .singleClick {
                // A null phone makes the tap do nothing. Otherwise the fragment opens the dialer.
                contactsInfo.contactPhone?.let { it1 -> fragment.callPhone(it1) }
            }
        holder.containerView.findViewById<TextView>(R.id.txtContactsNameKey)
            .singleClick {
                // Outside participation mode, taps on the name label are ignored. Inside it, the
                // edit screen starts with REQUEST_EDIT and gets this contact and its bound
                // position. canDelete is false when only one item remains: itemCount 1 gives
                // false, and 2 gives true.
                if (!fragment.isParticipation) {
                    return@singleClick
                }
                (fragment.context as BaseActivity).startActivityWithTransition(
                    CreateOrEditContactsActivity.newInstance(fragment.context!!, false, contractBean = contactsInfo, position = position, canDelete = itemCount > 1),
                    ContactsListFragment.REQUEST_EDIT
                )
            }
    }

}
