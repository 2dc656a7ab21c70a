/*
 * Combines the labels of the two two-row variants into one three-row popup, so every readFlag
 * value they set maps to its own row. A choice writes the label into the title and readFlag and
 * sends the row's code, 1 to 3, to presenter.changeType. It then shows the floating action button
 * with an add or contacts icon, or hides the button for row 1. The arrow turns while the popup is
 * shown and turns back on dismiss.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class ThreeItemPopupClick(private val activity: DevelopCustomersActivity) : (View) -> Unit {

    override fun invoke(it: View) {
        val popupWindow = TopSingleChoicePopupWindow()
        val data = arrayListOf<String>("我负责的", "我参与的", "团队客户")
        // Example: a readFlag equal to the third label gives row 2, and any unknown value falls
        // back to row 0.
        popupWindow.checkedPosition = when (activity.readFlag) {
            "我负责的" -> 0
            "我参与的" -> 1
            "团队客户" -> 2
            else -> 0
        }
        popupWindow.create(activity, data)
        popupWindow.setItemCheckedListener { position ->
            activity.findViewById<TextView>(R.id.txtTitle).text = data[position]
            // The text is cleared for every row before the branch sets an icon or hides the
            // button.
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
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
                }
                2 -> {
                    activity.readFlag = "团队客户"
                    activity.presenter.changeType("3")
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setIcon(0, 16, R.string.icon_contacts)
                    activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
                }
            }
        }
        // Turns the arrow back to 0 degrees over 200 ms when the popup is dismissed, mirroring the
        // 180-degree turn started below.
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
