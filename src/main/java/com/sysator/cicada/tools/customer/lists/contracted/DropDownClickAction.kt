/*
 * Handles a tap on the toolbar drop-down by building a single-choice popup with one option and
 * marking the checked row. It wires selection to TeamCustomerItemChecked and dismissal to
 * DropDownDismissAction. It then rotates the arrow icon while DropDownStartAction shows the popup.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View

import androidx.core.view.ViewCompat

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

internal class DropDownClickAction(val activity: ContractedCustomersActivity)
    : (View) -> Unit {

    override fun invoke(it: View) {
        val popupWindow = TopSingleChoicePopupWindow()
        val data = arrayListOf("团队客户")
        // Both branches give 0, so the first and only row is checked whatever readFlag holds.
        val checked = when (activity.readFlag) {
            "团队客户" -> 0
            else -> 0
        }
        popupWindow.setCheckedPosition(checked)
        popupWindow.create(activity, data)
        popupWindow.setItemCheckedListener(TeamCustomerItemChecked(data, this))
        popupWindow.setOnDismissListener(DropDownDismissAction(this))
        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                .withStartAction(DropDownStartAction(popupWindow, this))
                .rotation(180f).setDuration(200L)
                .start()
    }

}
