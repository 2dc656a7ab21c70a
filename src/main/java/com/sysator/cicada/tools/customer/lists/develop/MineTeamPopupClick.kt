/*
 * Uses the same popup flow as the participated variant, but its two rows are the own label and the
 * team label. readFlag preselects the row. A choice updates the title, readFlag, the presenter
 * type code and the floating action button, which stays visible for both rows with a different
 * icon for each. The arrow rotation follows the popup as it opens and is dismissed.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class MineTeamPopupClick(private val activity: DevelopCustomersActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        val popupWindow = TopSingleChoicePopupWindow()
        val data = arrayListOf<String>("我负责的", "团队客户")
        // Example: a readFlag set to the participated label by another handler matches neither
        // case here, so row 0 is preselected.
        popupWindow.checkedPosition = when (activity.readFlag) {
            "我负责的" -> 0
            "团队客户" -> 1
            else -> 0
        }
        popupWindow.create(activity, data)
        popupWindow.setItemCheckedListener { position ->
            activity.findViewById<TextView>(R.id.txtTitle).text = data[position]
            activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setText("")
            when (position) {
                0 -> {
                    activity.readFlag = "我负责的"
                    activity.presenter.changeType("1")
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setIcon(0, 16, R.string.icon_add)
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
                }
                1 -> {
                    // This branch calls changeType before it updates readFlag, which is the
                    // reverse of the order in row 0.
                    activity.presenter.changeType("3")
                    activity.readFlag = "团队客户"
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setIcon(0, 16, R.string.icon_contacts)
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
                }
            }
        }
        popupWindow.setOnDismissListener {
            ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f).setDuration(200).start()
        }
        // withStartAction shows the popup anchored to the toolbar as the 200 ms turn begins, and
        // the dismiss listener above turns the arrow back.
        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
            .withStartAction {
                popupWindow.show(activity.findViewById<Toolbar>(R.id.toolbar))
            }
            .rotation(180f)
            .setDuration(200)
            .start()
    }
}
