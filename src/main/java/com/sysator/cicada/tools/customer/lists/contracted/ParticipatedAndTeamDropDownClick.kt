/*
 * Opens a two-entry drop-down under the toolbar that switches the contracted-customer list between
 * "我参与的" and "团队客户". The entry matching the activity's readFlag is pre-checked. The iftDropDown
 * arrow then rotates to 180 degrees over 200 ms, with the popup shown as the rotation starts, and
 * turns back to 0 on dismiss. A pick updates the title, clears the floating button text, and
 * stores the label in readFlag together with a matching presenter type code.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

internal class ParticipatedAndTeamDropDownClick(
        private val activity: ContractedCustomersActivity
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        val dropDown = TopSingleChoicePopupWindow()
        val dropDownItems = arrayListOf("我参与的", "团队客户")
        // For example, readFlag "团队客户" checks position 1, while "我负责的" or any other value falls
        // back to 0.
        dropDown.setCheckedPosition(when (activity.readFlag) {
            "我参与的" -> 0
            "团队客户" -> 1
            else -> 0
        })

        dropDown.run {
            create(activity, dropDownItems)
            setItemCheckedListener { index ->
                // toolbar标题变更
                activity.findViewById<TextView>(R.id.txtTitle).text = dropDownItems[index]
                // 重置悬浮按钮
                activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).text = ""
                // 记录当前类型：我负责的、我参与的、团队客户
                when (index) {
                    0 -> {
                        activity.readFlag = "我参与的"
                        // For type "2" the floating button is hidden rather than given an icon.
                        activity.presenter.changeType("2")
                        // 隐藏悬浮按钮
                        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
                    }
                    1 -> {
                        activity.readFlag = "团队客户"
                        // Type "3" shows the floating button again, this time with the contacts
                        // icon.
                        activity.presenter.changeType("3")
                        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setIcon(0, 16, R.string.icon_contacts)
                        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
                    }
                }
            }

            setOnDismissListener {
                ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f).setDuration(200).start()
            }
        }

        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                .withStartAction {dropDown.show(activity.findViewById<Toolbar>(R.id.toolbar)) }.rotation(180f).setDuration(200).start()
    }

}
