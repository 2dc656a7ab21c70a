/*
 * Converts date strings between patterns and builds Date bounds for the current week, month and
 * quarter, the previous quarter and the previous year. Every bound goes through day: its block
 * moves the calendar to the target day, then day sets the clock to 00:00:00.000 or 23:59:59.000.
 */
package com.sysator.cicada.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtils {
    val CURR_FORMAT = "yyyy-MM-dd HH:mm:ss"
    val NEW_FORMAT = "yyyy/MM/dd"

    /**
     * @param date 原时间字符串
     * @param currFormat 原来的时间格式
     * @param newFormat 想要转成的时间格式
     */
    fun format(date: String, currFormat: String = CURR_FORMAT, newFormat: String = NEW_FORMAT): String {
        // Fresh formatters are built on each call. parse throws ParseException if the string does
        // not start in currFormat, and the defaults drop the time part.
        val sdf1 = SimpleDateFormat(currFormat)
        val dateTime = sdf1.parse(date)
        val sdf2 = SimpleDateFormat(newFormat)
        return sdf2.format(dateTime)
    }

    private fun day(end: Boolean, block: Calendar.() -> Unit): Date = Calendar.getInstance().apply {
        // The block runs before the time fields are set, so a block only has to choose the day.
        block()
        set(Calendar.HOUR_OF_DAY, if (end) 23 else 0); set(Calendar.MINUTE, if (end) 59 else 0)
        set(Calendar.SECOND, if (end) 59 else 0); set(Calendar.MILLISECOND, 0)
    }.time

    /** Monday of this week. */
    fun getBeginDayOfWeek(): Date = day(false) { add(Calendar.DAY_OF_MONTH, -((get(Calendar.DAY_OF_WEEK) + 5) % 7)) }

    /** Sunday of this week. */
    fun getEndDayOfWeek(): Date = day(true) { add(Calendar.DAY_OF_MONTH, 6 - (get(Calendar.DAY_OF_WEEK) + 5) % 7) }

    fun getBeginDayOfMonth(): Date = day(false) { set(Calendar.DAY_OF_MONTH, 1) }

    fun getEndDayOfMonth(): Date = day(true) { set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) }

    /** First and last day of the quarter [monthsBack] months before now. */
    private fun quarter(monthsBack: Int): Array<Date> {
        val now = Calendar.getInstance().apply { add(Calendar.MONTH, -monthsBack) }
        // Integer division rounds the month index down to the start of its quarter, e.g. May
        // (index 4) gives 3, which is April.
        val year = now.get(Calendar.YEAR); val first = now.get(Calendar.MONTH) / 3 * 3
        // Day 1 is set before the actual maximum is read, so moving to a shorter month cannot
        // spill over into the next month.
        return arrayOf(day(false) { set(year, first, 1) },
                day(true) { set(year, first + 2, 1); set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH)) })
    }

    fun getThisQuarter(): Array<Date> = quarter(0)

    /**
     * Going back three months always lands in the previous quarter, and Calendar rolls the year
     * back when the current quarter is January to March.
     */
    fun getLastQuarter(): Array<Date> = quarter(3)

    /**
     * Both bounds subtract one year first, then set January 1 or December 31 of that year.
     */
    fun getLastYear(): Array<Date> = arrayOf(day(false) { add(Calendar.YEAR, -1); set(get(Calendar.YEAR), 0, 1) },
            day(true) { add(Calendar.YEAR, -1); set(get(Calendar.YEAR), 11, 31) })

}
