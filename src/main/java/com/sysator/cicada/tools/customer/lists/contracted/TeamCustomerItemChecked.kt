/*
 * Handles a checked drop-down item, reaching the activity through owner. It sets the title from
 * items and clears the floating button text. For index 0 it records readFlag "团队客户", requests
 * presenter type "3" and shows the button with the contacts icon.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View
import android.widget.TextView

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class TeamCustomerItemChecked(
        private val items: ArrayList<String>,
        private val owner: DropDownClickAction
) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        // toolbar标题变更
        owner.activity.findViewById<TextView>(R.id.txtTitle).text = items[index]
        // 重置悬浮按钮
        owner.activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).text = ""
        // 记录当前类型：我负责的、我参与的、团队客户
        when (index) {
            0 -> {
                owner.activity.readFlag = "团队客户"
                owner.activity.presenter.changeType("3")
                owner.activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setIcon(0, 16, R.string.icon_contacts)
                owner.activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
            }
        }
    }

}
