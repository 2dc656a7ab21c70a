/*
 * Draws a chart marker for the highlighted point that shows the label at the point's x index and
 * its y value rounded, placed above the point.
 */
package com.sysator.cicada.view

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.sysator.cicada.R
import kotlin.math.roundToInt

/**
 * 点拓展显示
 */
class StatisticsChartLineMarkerView(context: Context, labels: ArrayList<String>) : MarkerView(context, R.layout.item_marker_line_statistics) {

    val labels = labels

    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        e?.let {
            try {
                // Fill the texts only when rounding and truncating x agree, i.e. its fraction is
                // below one half: x 2.3 gives 2 and 2, x 2.6 gives 3 and 2.
                val index = e.x.roundToInt()
                if (index == e.x.toInt()) {
                    findViewById<TextView>(R.id.userName).text = labels[index]
                    findViewById<TextView>(R.id.completeCount).text = e.y.roundToInt().toString()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Width 200, height 80 gives (-100, -100): centred, bottom 20 px above the point.
        return MPPointF(-(width / 2).toFloat(), -height.toFloat() - 20)
    }
}
