/*
 * Given a list index, sets the activity title to that item and hides the first toolbar action
 * icon, then stores a read flag on the fragment and refreshes the presenter with it.
 */
package com.sysator.cicada.notification

import android.view.View
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class ReadFlagSelectionHandler(
        private val items: ArrayList<String>,
        private val fragment: NotificationListFragment) : Function1<Int, Unit> {

    override fun invoke(index: Int) {
        fragment.run {
            // An index outside items throws before anything changes, and a detached fragment makes
            // activity!! throw.
            activity!!.findViewById<TextView>(R.id.txtTitle).text = this@ReadFlagSelectionHandler.items[index]
            activity!!.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
            // The index maps to a flag as 0→2, 1→0, 2→1; any other index changes the title and
            // icon but leaves the flag and data as they were.
            when (index) {
                0 -> {
                    readFlag = 2
                    presenter.refresh(2)
                }
                1 -> {
                    readFlag = 0
                    presenter.refresh(0)
                }
                2 -> {
                    readFlag = 1
                    presenter.refresh(1)
                }
            }
        }
    }
}
