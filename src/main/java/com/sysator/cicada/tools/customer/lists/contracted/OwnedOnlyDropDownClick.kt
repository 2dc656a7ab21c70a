/*
 * Opens a one-entry drop-down under the toolbar that switches the contracted-customer list to the
 * "我负责的" type. On click it builds the popup and marks the entry as checked. It then starts a 200
 * ms rotation of the iftDropDown arrow to 180 degrees and shows the popup as that animation
 * begins. Dismissing the popup turns the arrow back to 0. Picking the entry sets the title,
 * readFlag and presenter type "1", and shows the floating button with the add icon.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

internal class OwnedOnlyDropDownClick(
        private val activity: ContractedCustomersActivity
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        val dropDown = TopSingleChoicePopupWindow()
        val dropDownItems = arrayListOf("我负责的")
        // With only one entry, every readFlag value maps to position 0.
        dropDown.setCheckedPosition(when (activity.readFlag) {
            "我负责的" -> 0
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
                        activity.readFlag = "我负责的"
                        // Type code "1" goes with readFlag "我负责的"; the other drop-downs here use
                        // "2" and "3".
                        activity.presenter.changeType("1")
                        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).setIcon(0, 16, R.string.icon_add)
                        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.VISIBLE
                    }

                }
            }

            setOnDismissListener {
                ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f).setDuration(200).start()
            }
        }

        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                .withStartAction {
                    dropDown.show(activity.findViewById<Toolbar>(R.id.toolbar))
                }.rotation(180f).setDuration(200).start()
    }

}
