/*
 * Shows the popup window anchored to the activity's toolbar view, and running it after the
 * fragment loses its activity throws on activity!!.
 */
package com.sysator.cicada.notification

import com.sysator.cicada.R
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow

internal class ToolbarPopupRunnable(
        private val window: TopSingleChoicePopupWindow,
        private val fragment: NotificationListFragment) : Runnable {

    override fun run() {
        window.show(fragment.activity!!.findViewById(R.id.toolbar))
    }
}
