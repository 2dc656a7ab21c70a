/*
 * Supplies TagLayout with one removable chip per member, labelled with the member's username. The
 * adapter never changes memberList itself, so the delete listener is responsible for removing the
 * member and refreshing the layout.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.TagLayout.TagAdapter
import com.sysator.cicada.view.iconfont.IconFontTextView

class MemberTagAdapter(val memberList: ArrayList<MemberBean>): TagAdapter() {

    private var block: ((View,Int) -> Unit)? = null

    override fun getCount(): Int {
      return memberList.size
    }

    override fun getView(position: Int, parent: ViewGroup?): View? {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_coop_tag_person, parent, false)
        val memberBean = memberList[position]
        view.findViewById<TextView>(R.id.tvName).text = memberBean.username
        view.findViewById<IconFontTextView>(R.id.iftRemove).singleClick {
            // The position is captured when the chip is inflated; if no listener has been set,
            // tapping the icon does nothing.
            block?.invoke(view,position)
        }
        return view
    }

    fun setOnItemDeleteListener(block: (View,Int) -> Unit){
        this.block = block

    }
}
