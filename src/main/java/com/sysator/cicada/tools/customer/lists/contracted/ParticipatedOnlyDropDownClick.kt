/*
 * Opens a one-entry drop-down under the toolbar that switches the contracted-customer list to the
 * "我参与的" type. The popup is built with that entry checked and shown as the iftDropDown arrow
 * starts a 200 ms rotation to 180 degrees. Dismissing it rotates the arrow back to 0. Picking the
 * entry sets the title, clears the floating button text, requests presenter type "2", records
 * readFlag and hides the floating button.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

internal class ParticipatedOnlyDropDownClick(
        private val activity: ContractedCustomersActivity
) : Function1<View, Unit> {

    override fun invoke(it: View) {
        val dropDown = TopSingleChoicePopupWindow()
        val dropDownItems = arrayListOf("我参与的")
        // Any readFlag maps to 0, the only position in the list.
        dropDown.setCheckedPosition(when (activity.readFlag) {
            "我参与的" -> 0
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
                        // Here the presenter type is changed before readFlag is updated.
                        activity.presenter.changeType("2")
                        activity.readFlag = "我参与的"
                        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility = View.GONE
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
