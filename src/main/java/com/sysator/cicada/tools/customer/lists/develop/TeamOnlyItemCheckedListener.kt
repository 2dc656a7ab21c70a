/*
 * Handles a choice in a team-only list as an (Int) -> Unit callback and reaches the activity
 * through owner.activity. It puts the chosen label in the title and clears the floating action
 * view's text. For position 0 it then sets readFlag, requests type code 3 and shows a contacts
 * icon.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * DevelopCustomersActivity 内点击事件委托
 */
internal class TeamOnlyItemCheckedListener(private val items: ArrayList<String>, private val owner: DropDownClickListener) : (Int) -> Unit {


    override fun invoke(position: Int) {
        val view = owner.activity.findViewById<TextView>(R.id.txtTitle)
        // position must index items, otherwise the ArrayList lookup throws.
        view.text = items[position]
        // 不论选择哪项都先清空浮动按钮的图标
        val floatActionView = owner.activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
        floatActionView.text = ""
        // 1我负责的 2我参与的 3团队客户
        when (position) {
            0 -> {
                owner.activity.readFlag = "团队客户"
                owner.activity.presenter.changeType("3")
                val floatActionView = owner.activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                floatActionView.setIcon(0, 16, R.string.icon_contacts)
                floatActionView.visibility = View.VISIBLE
            }
        }
    }
}
