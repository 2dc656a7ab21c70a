/*
 * Grid layout manager for the search list that always measures its height against a 200dp at-most
 * limit.
 */
package com.sysator.cicada.tools.bigdata.legal.search

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.sysator.cicada.utils.WindowUtils

class SearchGridLayoutManager(
    context: Context,
    spanCount: Int,
    private val activity: SearchActivity
): GridLayoutManager(context, spanCount) {

    // Caps the measured height at 200dp
    override fun setMeasuredDimension(childrenBounds: Rect, wSpec: Int, hSpec: Int) {
        // The incoming hSpec is ignored, so even an exact parent height becomes an AT_MOST 200dp
        // spec, while the width spec passes through unchanged.
        super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(WindowUtils.dip2Px(200f), View.MeasureSpec.AT_MOST))
    }
}
