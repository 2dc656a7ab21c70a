/*
 * Builds preset date ranges as two-element arrays of start and end text, and tests whether a given
 * start/end pair matches one of them. The presets are recent days, yesterday, today, tomorrow, the
 * next seven days, this week, this month, this quarter, last quarter and last year. Every range is
 * formatted through the shared lazy sdf, so matching is plain string equality on "yyyy.MM.dd"
 * text. Day-offset ranges come from getTimeRange, and calendar ranges format Date values taken
 * from DateUtils. Each call reads the clock again, so a range fetched before midnight will not
 * match one checked after it.
 */
package com.sysator.cicada.tools.customer.filter

import com.sysator.cicada.utils.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object DateUtilsWarap {
    /**
     * 日期格式
     */
    val sdf: SimpleDateFormat by lazy {
        // The pattern pads month and day to two digits, so callers must pass zero-padded text,
        // since every is* check compares strings exactly.
        SimpleDateFormat("yyyy.MM.dd")
    }

    /**
     * 返回 [今天往前 days 天, 今天]，days 为负数时起始日期在今天之后
     */
    private fun getTimeRange(days: Int): Array<String> {
        // Today is captured once and reused for both ends, so start and end come from the same
        // instant.
        val today = Date()
        val end = sdf.format(today)

        val calendar = Calendar.getInstance()
        calendar.time = today
        // A positive days moves the start back and a negative one moves it forward. For example,
        // days = 29 puts the start 29 days before today, which gives 30 calendar days counting
        // today.
        calendar.add(Calendar.DATE, -days)
        val other = calendar.time
        val start = sdf.format(other)

        // Index 0 holds the start and index 1 holds the end.
        return Array(2) {
            if (it == 0) start else end
        }
    }

    /**
     * 近30天
     */
    fun getTimeRange_30_Days(): Array<String> {
        return getTimeRange(29)
    }

    fun isTimeRange_30_Days(startDate: String, endData: String): Boolean {
        val days = getTimeRange_30_Days()
        return days[0] == startDate && days[1] == endData
    }

    /**
     * 近7天
     */
    fun getTimeRange_7_Days(): Array<String> {
        return getTimeRange(6)
    }

    fun isTimeRange_7_Days(startDate: String, endData: String): Boolean {
        val days = getTimeRange_7_Days()
        return days[0] == startDate && days[1] == endData
    }

    /**
     * 昨天
     */
    fun getTimeRange_1_Days(): Array<String> {
        // Only the start of getTimeRange(1), the day before today, is kept, and it is used as both
        // ends.
        val start = getTimeRange(1)[0]
        return arrayOf(start, start)
    }

    fun isYesterday(startDate: String, endData: String): Boolean {
        val days = getTimeRange_1_Days()
        // Both arguments are compared against index 0, which equals index 1 here.
        return days[0] == startDate && days[0] == endData
    }

    /**
     * 当天
     */
    fun getTimeRangeToDays(): Array<String> {
        return getTimeRange(0)
    }

    fun isCurrentDays(startDate: String, endData: String): Boolean {
        val date = getTimeRangeToDays()
        // getTimeRange(0) gives a start equal to the end, so index 0 serves for both.
        return date[0] == startDate && date[0] == endData
    }

    /**
     * 明天
     */
    fun getTimeRangeToTomorrow(): Array<String> {
        // Passing days = -1 pushes the start one day forward, to tomorrow.
        val start = getTimeRange(-1)[0]
        return arrayOf(start, start)
    }

    /**
     * 未来七天：从今天到六天后
     */
    fun getTimeRangeToNext_7_Days(): Array<String> {
        val range = getTimeRange(-6)
        // getTimeRange(-6) yields [six days after today, today], so the elements are swapped to
        // put today first.
        return arrayOf(range[1], range[0])
    }

    /**
     * 本月
     */
    fun getTimeRangeThisMonth(): Array<String> {
        val beginDayOfMonth = DateUtils.getBeginDayOfMonth()
        val start = sdf.format(beginDayOfMonth)
        val endDayOfMonth = DateUtils.getEndDayOfMonth()
        val end = sdf.format(endDayOfMonth)
        return arrayOf(start,end)
    }

    fun isTimeRangeThisMonth(startDate: String, endData: String): Boolean {
        val date = getTimeRangeThisMonth()
        return date[0] == startDate && date[1] == endData
    }

    /**
     * 本周
     */
    fun getTimeRangeThisWeek(): Array<String> {
        val beginDayOfWeek = DateUtils.getBeginDayOfWeek()
        val start = sdf.format(beginDayOfWeek)
        val endDayOfWeek = DateUtils.getEndDayOfWeek()
        val end = sdf.format(endDayOfWeek)
        return arrayOf(start,end)
    }

    fun isTimeRangeThisWeek(startDate: String, endData: String): Boolean {
        val date = getTimeRangeThisWeek()
        return date[0] == startDate && date[1] == endData
    }

    /**
     * 上季
     */
    fun getLastQuarter() :Array<String> {
        val lastQuarter = DateUtils.getLastQuarter()
        // Indices 0 and 1 of the DateUtils result are formatted as the start and end, in that
        // order.
        val start = sdf.format(lastQuarter[0])
        val end = sdf.format(lastQuarter[1])
        return arrayOf(start,end)
    }

    fun isLastQuarter(startDate: String, endData: String): Boolean {
        val date = getLastQuarter()
        return date[0] == startDate && date[1] == endData
    }

    /**
     * 本季
     */
    fun getThisQuarter() : Array<String> {
        val quarter = DateUtils.getThisQuarter()
        val start = sdf.format(quarter[0])
        val end = sdf.format(quarter[1])
        return arrayOf(start,end)
    }

    fun isThisQuarter(startDate: String, endData: String): Boolean {
        val date = getThisQuarter()
        return date[0] == startDate && date[1] == endData
    }

    /**
     * 上年
     */
    fun getLastYear() : Array<String> {
        val year = DateUtils.getLastYear()
        val start = sdf.format(year[0])
        val end = sdf.format(year[1])
        return arrayOf(start,end)
    }

    fun isLastYear(startDate: String, endData: String): Boolean {
        val date = getLastYear()
        return date[0] == startDate && date[1] == endData
    }

}
