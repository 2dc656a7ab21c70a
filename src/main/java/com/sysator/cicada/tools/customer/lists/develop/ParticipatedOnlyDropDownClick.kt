/*
 * Shows a one-option popup under the toolbar that offers only the participated list. It follows
 * the same order as the other handlers: preselect, create, attach listeners, then animate the
 * arrow and show. Picking the option stores its label in readFlag, asks the presenter for type
 * code 2 and hides the floating action view. The arrow turns to 180 degrees as the popup opens and
 * back to 0 on dismiss.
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
internal class ParticipatedOnlyDropDownClick(val activity: DevelopCustomersActivity) : (View) -> Unit {

    override fun invoke(view: View) {
        val popupWindow = TopSingleChoicePopupWindow()
        val items = arrayListOf("我参与的")
        // 根据当前类型设置选中项
        when (activity.readFlag) {
            "我参与的" -> {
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
                    activity.presenter.changeType("2")
                    activity.readFlag = "我参与的"
                    val floatActionView = activity.findViewById<IconFontTextView>(R.id.iftFloatingAction)
                    // Hiding is enough in this branch because the view's icon text was already
                    // cleared above.
                    floatActionView.visibility = View.GONE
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
        // The popup is shown from the animation's start action, so it opens as the arrow begins
        // its 200 ms turn.
        ViewCompat.animate(view).withStartAction {
            val toolBarView = activity.findViewById<Toolbar>(R.id.toolbar)
            popupWindow.show(toolBarView)
        }.rotation(180F).setDuration(200).start()
    }
}
