/*
 * Shows the selected search conditions as chips in a GridLayoutManager. Each chip's width comes
 * from its measured label, so short chips share a row. Items are Quadrant values whose second
 * element is the label and whose first element is compared with TypeKey. The span lookup caches
 * each item's span so that positions after the items can fill the rest of the row. A chip's delete
 * icon removes its entry and clears the whole list once no TypeKey entry is left.
 */
package com.sysator.cicada.tools.bigdata

import android.graphics.Paint
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlin.math.roundToInt

class ConditionAdapter : AutoRefreshAdapter<CacheViewHolder, Quadrant<String, String, String, String>>() {

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val paint = Paint().apply {
            textSize = WindowUtils.dip2Px(12f).toFloat()
        }
        // The cast throws unless the list uses a GridLayoutManager; spans below are pixel widths
        // capped at spanCount.
        val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
        val minSpan = WindowUtils.dip2Px(44f)
        gridLayoutManager.isMeasurementCacheEnabled = false
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Sized from the item count at attach time; SparseIntArray grows when more positions
            // are stored.
            val spanCache = SparseIntArray(itemCount + 1)
            override fun getSpanSize(position: Int): Int {
                // Positions at or past itemCount take the remaining row width, or the whole row
                // when at most dip2Px(130f) remains, e.g. spanCount 1000 with 900 used gives 1000.
                if (position >= itemCount) {
                    val span = gridLayoutManager.spanCount
                        .minus(getConsumedSpan(position))
                    // 行内剩余宽度不足时占满整行
                    return if (span <= WindowUtils.dip2Px(130f)) gridLayoutManager.spanCount else span
                }
                // Each chip gets minSpan, plus its text width, plus dip2Px(7f), capped at
                // spanCount, e.g. 132 + 90 + 21 = 243.
                val size = Math.min(minSpan + paint.measureText(get(position).second).roundToInt() + WindowUtils.dip2Px(7f), gridLayoutManager.spanCount)
                spanCache.put(position, size)
                return size
            }

            private fun getConsumedSpan(position: Int): Int {
                if (position <= 0) return 0
                val previousPos = position - 1
                // The width used so far is the previous item's start index plus its cached span;
                // an uncached previous position counts as 0.
                return getSpanIndex(previousPos, gridLayoutManager.spanCount) + spanCache.get(previousPos, 0)
            }
        }
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        holder.containerView.findViewById<TextView>(R.id.txtCondition).text = this[position].second
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_legal_search_condition, parent, false))
        holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).setIcon(
            0, 8, R.string.icon_close)
        holder.containerView.findViewById<IconFontTextView>(R.id.iftDelete).singleClick {
            // Maps the holder position back through any wrapping adapter; a null result or a
            // position outside this adapter's range removes nothing.
            val position = (parent as RecyclerView).adapter?.getWrappedPosition(this@ConditionAdapter, holder.adapterPosition)
            position?.takeIf { it in 0 until itemCount }?.let { removeAt(it) }
            // 没有类型条件时清空全部条件
            if (count { it.first.equals("TypeKey", true) } == 0) {
                clear()
            }
        }
        return holder
    }
}
