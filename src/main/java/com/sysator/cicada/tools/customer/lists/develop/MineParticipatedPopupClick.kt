/*
 * Offers a two-row drop-down under the toolbar of DevelopCustomersActivity and applies the chosen
 * row back to that activity. The activity's readFlag label picks the preselected row. A choice
 * rewrites readFlag and the title, calls presenter.changeType with that row's code and sets the
 * floating action button. The drop-down arrow turns to 180 degrees as the popup opens and turns
 * back to 0 when the popup is dismissed.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class MineParticipatedPopupClick(private val activity: DevelopCustomersActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        val popupWindow = TopSingleChoicePopupWindow()
        val data = arrayListOf<String>("我负责的", "我参与的")
        // A readFlag that matches neither label, such as the team label that the other handlers
        // set, preselects row 0.
        popupWindow.checkedPosition = when (activity.readFlag) {
            "我负责的" -> 0
            "我参与的" -> 1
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
                    activity.readFlag = "我参与的"
                    activity.presenter.changeType("2")
                    // Row 1 hides the button without setting an icon, so row 0 sets the add icon
                    // again whenever it is chosen later.
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
                }
            }
        }
        popupWindow.setOnDismissListener {
            ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f).setDuration(200).start()
        }
        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
            .withStartAction {
                popupWindow.show(activity.findViewById<Toolbar>(R.id.toolbar))
            }
            .rotation(180f)
            .setDuration(200)
            .start()
    }
}
