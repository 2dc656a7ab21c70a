/*
 * Click handler for the customer details screen. The clicked view is ignored, and only the stored
 * icon view and the activity's llLoadMore layout change.
 */
package com.sysator.cicada.tools.customer.details

import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

internal class ShowLoadMoreOnClick(
    private val thisApply: IconFontTextView,
    private val activity: CustomerDetailsActivity
) : (View) -> Unit {
    /**
     * Hides thisApply and shows the activity's llLoadMore layout in its place.
     */
    override fun invoke(it: View) {
        thisApply.visibility = View.GONE
        // findViewById returns null when llLoadMore is not in the activity's layout, and this line
        // then throws.
        activity.findViewById<LinearLayoutCompat>(R.id.llLoadMore).visibility = View.VISIBLE
    }
}
