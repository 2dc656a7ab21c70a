/*
 * Adapter observer that recomputes the activity's total hours whenever items change. It counts
 * non-numeric times as 0, clamps negatives to 0 and shows the sum through getFormatTime.
 */
package com.sysator.cicada.task.time

import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_task_time.*

class TotalHoursObserver(private val timeActivityAdapter: TimeActivityAdapter) : RecyclerView.AdapterDataObserver() {
    // Both range-change callbacks fall through to a full recount.
    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
        onChanged()
    }

    override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
        onChanged()
    }

    override fun onChanged() {
        timeActivityAdapter._activity.apply {
            var timeCount = 0.0
            this.adapter.forEach {
                timeCount += it.taskTime.toDoubleOrNull()?.run {
                    if (this > 0) this else 0.0
                } ?: 0.0
            }
            txtTotalHours.setText(getFormatTime(timeCount.toFloat()))
        }
    }
}
