/*
 * Handles the toolbar drop-down click on DevelopCustomersActivity by opening a single-choice popup
 * under the toolbar while the drop-down icon rotates to 180 degrees, and rotating the icon back to
 * 0 when the popup is dismissed. Item picks go to a TeamOnlyItemCheckedListener built from the
 * same choice list and this listener.
 */
package com.sysator.cicada.tools.customer.lists.develop

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

class DropDownClickListener(val activity : DevelopCustomersActivity) : (View) -> Unit{
    override fun invoke(v: View) {
        //找出对应位置

        val popupWindow = TopSingleChoicePopupWindow()
        // The list holds one entry, so the position 0 checked below is always that entry.
        val chooseList = arrayListOf("团队客户")
        when(activity.readFlag){
            chooseList[0] ->{
            }
        }
        popupWindow.setCheckedPosition(0)
        popupWindow.create(activity,chooseList)
        popupWindow.setItemCheckedListener(TeamOnlyItemCheckedListener(chooseList,this))
        popupWindow.setOnDismissListener {
            ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                    .rotation(0f)
                    .setDuration(200L)
                    .start()
        }
        ViewCompat.animate(activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                .withStartAction {
                    val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                    // Shown from the animation's start action, so the popup and the icon rotation
                    // begin together.
                    popupWindow.show(toolbar)
                }
                .rotation(180f)
                .setDuration(200L)
                .start()
    }

}
