/*
 * Spaces the notification rows apart by setting only the top offset of each row.
 */
package com.sysator.cicada.notification

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.utils.WindowUtils

internal class NotificationItemDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A gap of 10 dp above every row.
        outRect.top = WindowUtils.dip2Px(10f)
    }
}
