/*
 * Draws a chart marker for the highlighted point with the label at its x index and its y value
 * floored into a count string, placed centred above the point.
 */
package com.sysator.cicada.view

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.sysator.cicada.R
import kotlin.math.floor
import kotlin.math.roundToInt

/**
 * 点拓展显示
 */
class StatisticsChartMarkView(context: Context, labels: ArrayList<String>) : MarkerView(context, R.layout.item_marker_statistics) {

    val labels = labels

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        e?.let {
            try {
                // An index out of the range of labels, or a NaN x, throws here and is caught,
                // leaving the texts unchanged.
                val index = e.x.roundToInt()
                if (index == e.x.toInt()) {
                    findViewById<TextView>(R.id.userName).text = labels[index]
                    // Floors rather than rounds, so y 4.7 is shown as 4.
                    findViewById<TextView>(R.id.completeCount).text = context?.getString(R.string.complete_task_count_args, floor(e.y).toInt().toString())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        return MPPointF(-(width / 2).toFloat(), -height.toFloat() - 20)
    }
}
