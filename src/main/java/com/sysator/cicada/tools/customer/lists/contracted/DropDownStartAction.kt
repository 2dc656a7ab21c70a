/*
 * Start action of the arrow animation: as the rotation begins, it shows the prepared popup
 * anchored to the activity's toolbar, so popup and arrow move together.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import androidx.appcompat.widget.Toolbar

import com.sysator.cicada.R
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

internal class DropDownStartAction(private val window: TopSingleChoicePopupWindow,
                                   private val handler: DropDownClickAction)
    : Runnable {

    override fun run() {
        val toolbar = handler.activity.findViewById<Toolbar>(R.id.toolbar)
        window.show(toolbar)
    }

}
