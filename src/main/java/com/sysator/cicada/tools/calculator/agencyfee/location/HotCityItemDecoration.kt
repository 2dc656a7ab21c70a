/*
 * Spaces and paints only the grid cells whose view type is R.layout.item_location_list_hot.
 * getItemOffsets splits the outer margins and the inner gaps so that every cell in a row gets the
 * same total horizontal offset, and it caches two derived values in the RecyclerView.State.
 * Vertical space is added where a span group borders a group of another view type, which the two
 * group-walking helpers find. onDraw fills each such cell's decorated bounds with white.
 */
package com.sysator.cicada.tools.calculator.agencyfee.location

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration
import com.sysator.cicada.R
import com.sysator.cicada.utils.WindowUtils

class HotCityItemDecoration : GridLayoutItemDecoration() {

    private val outBounds=Rect()
    private val paint=Paint(Paint.ANTI_ALIAS_FLAG)


    init {
        // Inside apply, these names resolve to the decoration's inherited properties. They set
        // 14dp outer margins and 10dp gaps between cells, and the vertical values equal the
        // horizontal ones.
        paint.apply {
            color=Color.WHITE
            startAndEndDecoration = WindowUtils.dip2Px(14f)
            horizontalMiddleDecoration = WindowUtils.dip2Px(10f)
            topAndBottomDecoration = startAndEndDecoration
            verticalMiddleDecoration = horizontalMiddleDecoration
        }


    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val childAdapterPosition = (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
        val adapter = parent.adapter ?: return
        when (adapter.getItemViewType(childAdapterPosition)) {
            R.layout.item_location_list_hot -> {
                val layoutManager = parent.layoutManager as GridLayoutManager
                val spanSizeLookup = layoutManager.spanSizeLookup
                val spanCount = layoutManager.spanCount
                val spanIndex = spanSizeLookup.getSpanIndex(childAdapterPosition, spanCount)
                // Key 1 holds the per-column shift and key 2 holds the right offset of column 0.
                // Both are computed only while key 1 is missing or zero.
                var widthAddWPerItem: Float = state.get<Float>(1) ?: 0f
                if (widthAddWPerItem == 0f) {
                    //横向在边缘所需要占用的margin值
                    val edge = (horizontalMiddleDecoration * (spanCount - 1) + 2 * startAndEndDecoration) / spanCount - startAndEndDecoration
                    widthAddWPerItem = ((startAndEndDecoration - edge) / (spanCount - 1)).toFloat()
                    state.put(1, widthAddWPerItem)
                    state.put(2, edge)
                }


                outRect.left = when {
                    // When decorateFullItem is false, an item that spans the whole row gets no
                    // horizontal offset.
                    !decorateFullItem && spanSizeLookup.getSpanSize(childAdapterPosition) == spanCount -> 0 //需要处理全部item的时候切占满一排
                    spanIndex == 0 -> startAndEndDecoration
                    else -> startAndEndDecoration - (spanIndex * widthAddWPerItem).toInt()
                }

                val preGroupPosition =
                    getPreGroupPosition(
                        adapter,
                        spanSizeLookup,
                        childAdapterPosition,
                        spanCount
                    )

                // A null result, as in the first row, also gives 0.
                outRect.top =
                    //前面是不同的Group则需要设置topDecoration
                    if (preGroupPosition != null && adapter.getItemViewType(preGroupPosition) != adapter.getItemViewType(childAdapterPosition))
                        topAndBottomDecoration else 0

                outRect.right = when {
                    !decorateFullItem && spanSizeLookup.getSpanSize(childAdapterPosition) == spanCount -> 0
                    // When decorateFullItem is true, full-row items take the whole outer margin on
                    // the right, and so does the last column.
                    spanSizeLookup.getSpanSize(childAdapterPosition) == spanCount || spanIndex == spanCount - 1 -> startAndEndDecoration
                    else -> (state.get<Int>(2) as Int) + (spanIndex * widthAddWPerItem).toInt()
                }
                val nextGroupPosition =
                    getNextGroupPosition(
                        adapter,
                        spanSizeLookup,
                        childAdapterPosition,
                        spanCount
                    )

                // A null next group, as in the last row, gets the vertical gap.
                outRect.bottom =
                    //后面是不同的Group则需要使用topAndBottomDecoration
                    if (nextGroupPosition != null && adapter.getItemViewType(nextGroupPosition) != adapter.getItemViewType(childAdapterPosition))
                        topAndBottomDecoration
                    else verticalMiddleDecoration
            }
        }

    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Decorated bounds include the offsets, so the white fill reaches into the spacing around
        // each hot cell.
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            val adapter = parent.adapter ?: continue
            when (adapter.getItemViewType(layoutParams.viewLayoutPosition)) {
                R.layout.item_location_list_hot -> {
                    parent.getDecoratedBoundsWithMargins(child, outBounds)
                    c.drawRect(outBounds,paint)
                }
            }
        }
    }

    /**
     * 向下查询下一个span group的首个position
     * @return 没有下一个group，返回 null
     */
    private fun getNextGroupPosition(
        adapter: RecyclerView.Adapter<*>,
        spanSizeLookup: SpanSizeLookup,
        itemPosition: Int,
        spanCount: Int
    ): Int? {
        // Steps forward one position at a time until the span group index changes. Example with
        // spanCount 4 and single-span items: from position 5 (group 1) it checks 6 and 7, then 8,
        // which is in group 2, and returns 8. Reaching the end of the list gives null.
        var result = itemPosition
        val spanGroupIndex = spanSizeLookup.getSpanGroupIndex(itemPosition, spanCount)
        var nextSpanGroupIndex = spanGroupIndex
        while (nextSpanGroupIndex == spanGroupIndex) {
            val itemCount = adapter.itemCount
            val next = ++result
            if (next < 0 || itemCount <= next) {
                break
            }
            nextSpanGroupIndex = spanSizeLookup.getSpanGroupIndex(next, spanCount)
        }
        return if (nextSpanGroupIndex == spanGroupIndex) null else result
    }

    /**
     * 向上查询上一个span group的最后一个position
     * @return 没有上一个group，返回 null
     */
    private fun getPreGroupPosition(
        adapter: RecyclerView.Adapter<*>,
        spanSizeLookup: SpanSizeLookup,
        itemPosition: Int,
        spanCount: Int
    ): Int? {
        // Works like getNextGroupPosition but goes backwards. From position 5 it returns 3, the
        // last cell of group 0. From any position in group 0 it reaches -1 and returns null.
        var result = itemPosition
        val spanGroupIndex = spanSizeLookup.getSpanGroupIndex(itemPosition, spanCount)
        var nextSpanGroupIndex = spanGroupIndex
        while (nextSpanGroupIndex == spanGroupIndex) {
            val itemCount = adapter.itemCount
            val next = --result
            if (next < 0 || itemCount <= next) {
                break
            }
            nextSpanGroupIndex = spanSizeLookup.getSpanGroupIndex(next, spanCount)
        }
        return if (nextSpanGroupIndex == spanGroupIndex) null else result
    }

}
