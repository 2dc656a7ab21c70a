/*
 * A grid layout manager that ignores the incoming height spec. It measures with AT_MOST 200 dp, so
 * the grid wraps its content but never grows taller than 200 dp.
 */
package com.sysator.cicada.tools.bigdata.cases.search

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.sysator.cicada.utils.WindowUtils

class SearchLayoutManager(context: Context, spanCount: Int, private val activity:SearchActivity): GridLayoutManager(context, spanCount) {
    override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
        // Height is capped at 200dp
        super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(WindowUtils.dip2Px(200f), View.MeasureSpec.AT_MOST))
    }
}
