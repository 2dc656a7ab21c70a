/*
 * Declares what the deadline presenter can show. This covers a date picker limited to min and max
 * with a default date, the day count, the start time, the deadline triple, an optional subclass,
 * and the finished request pairs with their result.
 */
package com.sysator.cicada.tools.calculator

import com.sysator.cicada.base.mvp.BaseView
import org.joda.time.DateTime

interface IDeadlineView : BaseView {
    fun openDatePicker(min: DateTime, max: DateTime, defaultDate: DateTime)
    fun showDaysCount(days: Int)
    fun showStartTime(startTime: String)
    fun showDeadLine(deadline: Triple<Boolean, String, String>)
    fun showSubclass(subclass: String?)
    fun showCalculateComplete(request: ArrayList<Pair<String, String>>, result: DeadlineResult)
}
