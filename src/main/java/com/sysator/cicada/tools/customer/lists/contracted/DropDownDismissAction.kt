/*
 * Runs when the drop-down popup closes, turning the arrow icon back to 0° over 200 ms to undo the
 * 180° turn made on opening.
 */
package com.sysator.cicada.tools.customer.lists.contracted

import androidx.core.view.ViewCompat

import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class DropDownDismissAction(private val handler: DropDownClickAction)
    : () -> Unit {

    override fun invoke() {
        ViewCompat.animate(handler.activity.findViewById<IconFontTextView>(R.id.iftDropDown))
                .rotation(0f).setDuration(200L)
                .start()
    }

}
