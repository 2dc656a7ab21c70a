/*
 * Shows a one-option popup under the toolbar that offers only the responsible list, and handles
 * the choice. readFlag is checked first, but with one item position 0 is preselected in every
 * case. Choosing it sets readFlag to the responsible label, requests type code 1 from the
 * presenter, and shows the floating action view with an add icon. The drop-down arrow turns to 180
 * degrees as the popup appears and back to 0 on dismiss.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

/**
 * DevelopCustomersActivity 类点击处理
 */
internal class ResponsibleOnlyDropDownClick(private val activity: DevelopCustomersActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        val popupWindow = TopSingleChoicePopupWindow()
        val items = arrayListOf("我负责的")
        when (activity.readFlag) {
            // 我负责的
            "我负责的" -> {
                popupWindow.setCheckedPosition(0)
            }
            else -> {
                popupWindow.setCheckedPosition(0)
            }
        }
        popupWindow.create(activity, items)
        // 点击事件
        popupWindow.setItemCheckedListener {
            val view = activity.findViewById<TextView>(R.id.txtTitle)
            view.text = items[it]
            // 不论选择哪项都先清空浮动按钮的图标
            val floatActionView = activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
            floatActionView.text = ""
            // 1我负责的 2我参与的 3团队客户
            when (it) {
                0 -> {
                    activity.readFlag = "我负责的"
                    activity.presenter.changeType("1")
                    val floatActionView = activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                    // The add icon is set after the text was cleared above, so no earlier list's
                    // icon is left on the view.
                    floatActionView.setIcon(0, 16, R.string.icon_add)
                    floatActionView.visibility = View.VISIBLE
                }
            }
        }
        // 监听事件
        popupWindow.setOnDismissListener {
            // 恢复初始状态(逆时针旋转到初始状态)
            val view = activity.findViewById<IconFontTextView>(R.id.iftDropDown)
            // Only the rotation is reset here, so however the popup is closed, the arrow returns
            // to 0 degrees over 200 ms.
            ViewCompat.animate(view).rotation(0F).setDuration(200).start()
        }
        // 旋转动画(顺时针旋转180度),动画开始时显示popupWindow
        val view = activity.findViewById<IconFontTextView>(R.id.iftDropDown)
        ViewCompat.animate(view).withStartAction {
            val toolBarView = activity.findViewById<Toolbar>(R.id.toolbar)
            popupWindow.show(toolBarView)
        }.rotation(180F).setDuration(200).start()
    }
}
