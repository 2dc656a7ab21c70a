/*
 * Two list decorations: one adds a fixed top gap above each item, and one hands its drawable
 * straight to DrawableItemDecoration to draw between rows.
 */
package com.sysator.cicada.lawcase

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.utils.WindowUtils

/** Space above every row of a list. */
open class RowSpaceDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // dip2Px converts 10 dp to pixels on each call, so the gap follows screen density; only
        // the top side is set.
        outRect.top = WindowUtils.dip2Px(10f)
    }
}

/** [drawable] as the divider between rows. */
open class DividerDecoration(drawable: Drawable, height: Int, context: Context) : DrawableItemDecoration(drawable)
