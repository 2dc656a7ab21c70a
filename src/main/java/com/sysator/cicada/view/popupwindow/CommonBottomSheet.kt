/*
 * Picks the theme for a bottom sheet dialog fragment from the withoutBehavior flag.
 */
package com.sysator.cicada.view.popupwindow

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysator.cicada.R

open class CommonBottomSheet : BottomSheetDialogFragment() {
    /**
     * Bottom Sheet不响应Behavior
     */
    var withoutBehavior = false

    override fun getTheme() =
        if (withoutBehavior) {
            R.style.Theme_Design_Light_BottomSheetDialog_WithoutBehavior
        } else {
            // With 0, no theme style is chosen here.
            0
        }
}
