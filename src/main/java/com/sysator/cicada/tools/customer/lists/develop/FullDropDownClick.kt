/*
 * Builds a two-option popup under the toolbar on each click, so the activity can switch between
 * the participated list and the team list. The activity's readFlag picks the preselected option.
 * The item listener writes readFlag back, calls presenter.changeType, and updates the title and
 * the floating action view. The drop-down arrow turns to 180 degrees as the popup opens and back
 * to 0 when it is dismissed.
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
internal class FullDropDownClick(private val activity: DevelopCustomersActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        // A new popup is built on every click, so the listeners set below belong only to this one
        // showing.
        val popupWindow = TopSingleChoicePopupWindow()
        val items = arrayListOf("我参与的", "团队客户")
        // 根据当前类型设置选中项
        when (activity.readFlag) {
            "我参与的" -> {
                popupWindow.setCheckedPosition(0)
            }
            "团队客户" -> {
                popupWindow.setCheckedPosition(1)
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
                    activity.readFlag = "我参与的"
                    activity.presenter.changeType("2")
                    val floatActionView = activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                    floatActionView.visibility = View.GONE
                }
                1 -> {
                    activity.readFlag = "团队客户"
                    activity.presenter.changeType("3")
                    val floatActionView = activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                    floatActionView.setIcon(0, 16, R.string.icon_contacts)
                    floatActionView.visibility = View.VISIBLE
                }
            }
        }
        // 监听事件
        popupWindow.setOnDismissListener {
            // 恢复初始状态(逆时针旋转到初始状态)
            val view = activity.findViewById<IconFontTextView>(R.id.iftDropDown)
            ViewCompat.animate(view).rotation(0F).setDuration(200).start()
        }
        // 旋转动画(顺时针旋转180度),动画开始时显示popupWindow
        val view = activity.findViewById<IconFontTextView>(R.id.iftDropDown)
        // The popup is shown from the start action, so it appears as the arrow starts turning
        // rather than after the 200 ms rotation ends.
        ViewCompat.animate(view).withStartAction {
            val toolBarView = activity.findViewById<Toolbar>(R.id.toolbar)
            popupWindow.show(toolBarView)
        }.rotation(180F).setDuration(200).start()
    }
}
