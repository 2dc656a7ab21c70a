package com.sysator.cicada

import android.view.View
import android.widget.PopupMenu
import androidx.annotation.MenuRes

/** Shows [menu] as a popup anchored on this view. */
fun View.openPopupMenu(@MenuRes menu: Int, listener: PopupMenu.OnMenuItemClickListener) {
    PopupMenu(context, this).apply {
        inflate(menu)
        setOnMenuItemClickListener(listener)
        show()
    }
}
