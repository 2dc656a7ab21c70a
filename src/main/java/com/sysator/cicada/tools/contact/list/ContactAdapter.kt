/*
 * Feeds a grouped RecyclerView from an ArrayMap of section keys to contact lists. Each map entry
 * becomes one group, with a header showing its key and one row per contact, and there are no
 * footers. Group indexes are map indexes, so the ArrayMap's key order decides the section order. A
 * row click turns the flat adapter position back into group and child indexes to open that
 * contact's details screen.
 */
package com.sysator.cicada.tools.contact.list

import android.content.Context
import android.util.ArrayMap
import android.widget.TextView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.ContactBean
import com.sysator.cicada.tools.contact.details.ContactDetailsActivity
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class ContactAdapter(val context: Context, var contacts: ArrayMap<String, List<ContactBean>> = ArrayMap()) : GroupedRecyclerViewAdapter(context) {
    override fun getGroupCount(): Int {
        return contacts.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Group positions index the ArrayMap directly, and a null list counts as an empty group.
        return contacts.valueAt(groupPosition)?.size ?: 0
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    override fun getHeaderLayout(groupPosition: Int): Int {
        return R.layout.header_contact_list
    }

    override fun getFooterLayout(groupPosition: Int): Int {
        return 0
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return R.layout.item_contact_list
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, position: Int) {
        val title = contacts.keyAt(position)
        (holder.itemView as TextView).text = title
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        val contactBean = contacts.valueAt(groupPosition)[childPosition]
        (holder.containerView.findViewById(R.id.iftAvatar) as IconFontTextView).loadAvatar(contactBean.toMember())
        (holder.containerView.findViewById(R.id.txtName) as TextView).text = contactBean.name
        (holder.containerView.findViewById(R.id.txtPhone) as TextView).text = if (contactBean.phone.isNotEmpty()) contactBean.phone else contactBean.sparePhone
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {
    }

    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.abc_cascading_menu_item_layout -> {
                val txtName = viewHolder.containerView.findViewById(R.id.txtName) as TextView
                txtName.paint?.isFakeBoldText = true
                viewHolder.itemView.setOnClickListener {
                    // Converts the holder's adapter position when the click happens, not when the
                    // row is bound, so the lookup matches the list as it is at that moment.
                    val groupPositionForPosition = getGroupPositionForPosition(viewHolder.adapterPosition)
                    val contactBeans = contacts.valueAt(groupPositionForPosition)
                    val childPositionForPosition = getChildPositionForPosition(groupPositionForPosition, viewHolder.adapterPosition)
                    // The context must be a BaseActivity because the details intent is started
                    // through its transition helper.
                    val intent = ContactDetailsActivity.open(context, contactBeans[childPositionForPosition])
                    (context as BaseActivity).startActivityWithTransition(intent, 0x3)
                }
            }
        }
    }
}
