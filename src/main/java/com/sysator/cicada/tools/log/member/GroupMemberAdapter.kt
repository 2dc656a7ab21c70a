/*
 * Lists members in sections of a grouped RecyclerView, one section per entry of the `contacts`
 * ArrayMap. Each section has a header showing the map key, then one row per member, and no footer.
 * Group positions are ArrayMap indices, so `keyAt` and `valueAt` with the same index give a
 * section's title and its rows. Each row shows an avatar and a name.
 */
package com.sysator.cicada.tools.log.member

import android.content.Context
import android.util.ArrayMap
import android.view.View
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.log.LogActivity
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.item_contact_list.view.*

class GroupMemberAdapter(
        val context: Context,
        var contacts: ArrayMap<String, List<LogMemberBean>> = ArrayMap()
) : GroupedRecyclerViewAdapter(context)  {

    override fun getGroupCount(): Int {
        return contacts.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null list at this index counts as a group with zero children rather than throwing.
        return contacts.valueAt(groupPosition)?.size ?: 0
    }

    override fun hasHeader(position: Int) = true

    override fun hasFooter(position: Int) = false

    // `hasHeader` is true for every group, so every group uses this layout.
    // `onBindHeaderViewHolder` casts the layout's root view to TextView.
    override fun getHeaderLayout(position: Int): Int {
        return R.layout.header_contact_list
    }

    override fun getFooterLayout(position: Int): Int {
        return 0
    }

    override fun getChildLayout(groupPosition: Int): Int {
        return R.layout.item_contact_list
    }

    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when(viewType) {
            R.layout.abc_cascading_menu_item_layout -> {
                viewHolder.containerView.txtName.paint?.isFakeBoldText = true
                viewHolder.containerView.txtPhone.visibility=View.GONE
                viewHolder.itemView.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View) {
                        // Positions are read when the click happens, so a listener set once per
                        // holder still finds the right member after the holder is rebound. The
                        // flat adapter position is split into a group index and a child index
                        // within that group.
                        val groupPosition = getGroupPositionForPosition(viewHolder.adapterPosition)
                        val childPosition = getChildPositionForPosition(groupPosition, viewHolder.adapterPosition)
                        val data = contacts.valueAt(groupPosition)[childPosition]

                        (context as BaseActivity).startActivityWithTransition(
                                LogActivity.open(context,
                                        data.name + "的日志",
                                        data.id))
                    }
                })
            }
        }
    }

    // The header text is the map key at this group index. If the header layout's root is not a
    // TextView, this cast throws.
    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, position: Int) {
        (viewHolder.itemView as TextView).text = contacts.keyAt(position)
    }

    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder, position: Int) {

    }

    override fun onBindChildViewHolder(viewHolder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        // Uses the same `valueAt` list that `getChildrenCount` measured, so `childPosition` stays
        // within its size.
        val member = contacts.valueAt(groupPosition)[childPosition]
        // Wraps the member in a MemberBean with a null fourth argument so the shared avatar loader
        // can draw it, passing `colorFlag` through.
        viewHolder.containerView.iftAvatar.loadAvatar(
                MemberBean(member.id, member.name,
                        member.avatar, null,
                        member.colorFlag))

        viewHolder.containerView.txtName.text = member.name
    }

}
