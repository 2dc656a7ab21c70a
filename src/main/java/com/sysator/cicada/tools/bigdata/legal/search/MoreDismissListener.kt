/*
 * On dismissal, swaps the shared anchor's icon back to the dropdown glyph and clears its activated
 * state.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.widget.PopupWindow
import com.sysator.cicada.R

class MoreDismissListener(
    private val more: InitMoreClickListener
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        more.anchor.replaceIcon(
            4, more.activity.getString(R.string.icon_title_dropdown)
        )
        more.anchor.isActivated = false
    }

}
