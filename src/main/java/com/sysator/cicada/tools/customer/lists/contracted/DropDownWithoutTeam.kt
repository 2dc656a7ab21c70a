/*
 * Two-item drop-down for the owned and participated lists: the current readFlag chooses the
 * pre-checked item, and a pick sets the title, writes readFlag and calls the presenter's
 * changeType with "1" or "2". The floating action gets an add icon for the first item and is
 * hidden for the second. The arrow turns to 180 degrees as the popup opens and back to 0 on
 * dismiss.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

// Title drop-down offering the owned and participated customer lists.
internal class DropDownWithoutTeam(private val activity: ContractedCustomersActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        val notification = TopSingleChoicePopupWindow()
        val notificationOptions = arrayListOf("我负责的", "我参与的")
        // A readFlag holding the team label, which this menu lacks, pre-checks position 0.
        notification.checkedPosition =
            when (activity.readFlag) {
                "我负责的" -> 0
                "我参与的" -> 1
                else -> 0
            }
        notification.create(activity, notificationOptions)
        notification.itemCheckedListener = { position ->
            activity.findViewById<TextView>(R.id.txtTitle).text = notificationOptions[position]
            activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                .setText("")
            when (position) {
                0 -> {
                    activity.readFlag = "我负责的"
                    activity.presenter.changeType("1")
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                            .setIcon(0, 16, R.string.icon_add)
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).isVisible = true
                }
                // Because this branch hides the floating action, a later pick of position 0 must
                // make it visible again, which that branch does.
                1 -> {
                    activity.readFlag = "我参与的"
                    activity.presenter.changeType("2")
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).isVisible = false
                }
            }
        }
        notification.setOnDismissListener {
            ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                    .rotation(0F).setDuration(200).start()
        }
        // The toolbar is the popup's anchor; showing it from withStartAction ties its appearance
        // to the start of the arrow's turn.
        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                .withStartAction { notification.show(activity.findViewById<Toolbar>(R.id.toolbar)) }.rotation(180F).setDuration(200).start()
    }

}
