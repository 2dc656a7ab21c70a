/*
 * Maps day positions counted from a start date (1900-01-01 by default) to calendar dates and back,
 * spreads month remarks into per-day Calendar entries for a week grid, and builds time-of-day
 * labels. parseMonthRemarkToWeek sorts the remarks and expands each date range into yyyyMMdd keys
 * with parseRangeToDays. For every day it adds a MonthScheme, and on a remark's first day or on a
 * Sunday it calls dateToWeek to size that week's bar segment. startTime, endTime and getShowTime
 * turn "yyyy-MM-dd HH:mm" strings into labels relative to a given current day. The
 * SimpleDateFormat fields are shared across every call.
 */
package com.sysator.cicada.todo.calendar.week

import com.example.calendar.Calendar
import com.sysator.cicada.todo.calendar.MonthCalendarBean

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.GregorianCalendar
import java.util.HashMap
import kotlin.math.abs
import kotlin.math.min

object CalendarTimeUtils {

    /**
     * Parses dashed dates such as "1900-01-01"; used for the position and day-count methods and
     * for range expansion.
     */
    private val format1 = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Parses the compact yyyyMMdd keys produced by parseRangeToDays and used as map keys.
     */
    private val format2 = SimpleDateFormat("yyyyMMdd")
    private val format3 = SimpleDateFormat("yyyy-MM-dd HH:mm")
    
    /**
     * Adds position to the day of month and lets the lenient GregorianCalendar roll over into
     * later months and years. For example, position 31 from 1900-01-01 sets day 32 of January,
     * which normalizes to 1900-02-01. If startDate fails to parse, the Calendar is returned with
     * its default fields.
     */
    fun getDayByPosition(position: Int, startDate: String = "1900-01-01"): Calendar {
        val cal = Calendar()

        try {
            val validCal = java.util.Calendar.getInstance()
            validCal.time = format1.parse(startDate)

            val date = format1.parse(startDate)
            val gc = GregorianCalendar()
            gc.time = date
            var year = gc.get(GregorianCalendar.YEAR)
            var month = gc.get(GregorianCalendar.MONTH)
            var day = gc.get(GregorianCalendar.DAY_OF_MONTH) + position
            gc.set(GregorianCalendar.YEAR, year)
            gc.set(GregorianCalendar.MONTH, month)
            gc.set(GregorianCalendar.DAY_OF_MONTH, day)
            cal.year = gc.get(GregorianCalendar.YEAR)
            // GregorianCalendar months are 0-based, so 1 is added to give 1–12.
            cal.month = gc.get(GregorianCalendar.MONTH) + 1
            cal.day = gc.get(GregorianCalendar.DAY_OF_MONTH)
        } catch (e: Exception) {

        }
        return cal
    }

    fun getStickDays(startDate:String = "1900-01-01",endDate:String):Int{
        var backDays = 0
        try {
            val cal1 = java.util.Calendar.getInstance()
            val cal2 = java.util.Calendar.getInstance()
            cal1.time = format1.parse(startDate)
            cal2.time = format1.parse(endDate)
            // Both times are local midnights in epoch milliseconds. A daylight-saving shift leaves
            // the difference an hour off a whole day, and the rounding below absorbs that. For
            // example, 1900-01-01 to 1900-01-31 gives 30.
            val time1 = cal1.time.time
            val time2 = cal2.time.time
            // The difference is divided by the length of a day and rounded to the nearest whole
            // day. abs makes the argument order irrelevant.
            // The result stays 0 when either date fails to parse.
            backDays = Math.round(abs(time2 - time1) / (1000.0 * 3600 * 24)).toInt()
        }catch (e:Exception){

        }
        return backDays
    }

    /**
     * 根据年月日获取position
     * 1900-01-01为0下标
     */
    fun getPosition(year:Int,month:Int,day:Int):Int{
        // Zero-pads month and day so the string matches format1. The result is the day count from
        // 1900-01-01, so getPosition(1900, 2, 1) returns 31, the inverse of getDayByPosition(31).
        val monthS = if(month < 10) "0$month" else month
        val dayS = if(day < 10) "0$day" else day
        val endDay = "$year-$monthS-$dayS"
        return getStickDays(endDate = endDay)
    }

    fun parseMonthRemarkToWeek(monthRemark:ArrayList<MonthCalendarBean>):HashMap<String,Calendar>{
        val maps = HashMap<String,Calendar>()
        // Sorts by startTime, then by createTime, so schemes reach each day in a fixed order;
        // currentWeekPosition below depends on that order.
        Collections.sort(monthRemark,Comparator { o1, o2 ->
            val base = o1.startTime.compareTo(o2.startTime)
            if(base == 0){
                o1.createTime.compareTo(o2.createTime)
            }else{
                base
            }
        })
        //将数据打散
        monthRemark.forEach {
            // Remarks without a start are skipped. A missing end is set to the start on the bean
            // itself, which makes a one-day remark.
            if(it.startTime.isEmpty()) return@forEach
            if(it.endTime.isEmpty()) it.endTime = it.startTime
            // Inclusive list of yyyyMMdd keys. A start or end that is not yyyy-MM-dd throws out of
            // this method, because parseRangeToDays does not catch parse errors.
            val days = parseRangeToDays(it.startTime,it.endTime)
            days.forEach { date ->
                if(maps.containsKey(date)){
                    val cal = maps[date]!!
                    val scheme = Calendar.MonthScheme()
                    scheme.apply {
                        startTime = it.startTime
                        endTime = it.endTime
                        this.scheme = it.title
                        shcemeColor = it.calendarColor
                        // Removing the dashes and taking 8 characters turns the start's date part
                        // into a yyyyMMdd key. This needs startTime to begin with yyyy-MM-dd.
                        val isFirstDay = it.startTime.replace("-","").substring(0,8) == date
                        // A bar segment begins on the remark's first day or on a Sunday, the first
                        // column of a week row. Only those days get span data from dateToWeek.
                        currentWeekFirstDay = isFirstDay || isWeekend(date)
                        showPreWeek = ! (it.startTime.replace("-","").substring(0,8) == date)
                        // The count before this scheme is added, so it is this scheme's index in
                        // the day's list.
                        currentWeekPosition = cal.monthSchemes.size
                        if(currentWeekFirstDay){
                            val dateRes = dateToWeek(date,it.endTime)
                            currentWeekShowDays = dateRes[0]
                            currentWeekToEnd = dateRes[1] == 1
                            showNextWeek = dateRes[2] == 1
                        }
                    }
                    cal.monthSchemes.add(scheme)
                }else{
                    val cal = Calendar().apply {
                        year = date.substring(0,4).toInt()
                        month = date.substring(4,6).toInt()
                        day = date.substring(6,8).toInt()
                    }
                    val scheme = Calendar.MonthScheme()
                    scheme.apply {
                        startTime = it.startTime
                        endTime = it.endTime
                        this.scheme = it.title
                        shcemeColor = it.calendarColor
                        showPreWeek = (it.startTime.replace("-","").substring(0,8) != date)
                        val isFirstDay = it.startTime.replace("-","").substring(0,8) == date
                        currentWeekFirstDay = isFirstDay || isWeekend(date)
                        if(currentWeekFirstDay){
                            val dateRes = dateToWeek(date,it.endTime)
                            currentWeekShowDays = dateRes[0]
                            currentWeekToEnd = dateRes[1] == 1
                            showNextWeek = dateRes[2] == 1
                        }
                        // This is the first scheme for the day, so its index is 0.
                        currentWeekPosition = 0
                    }
                    cal.monthSchemes = ArrayList()
                    cal.monthSchemes.add(scheme)
                    maps[date] = cal
                }
                // The day's list is re-sorted after each insert, by startTime and then by
                // insertion index.
                maps[date]?.monthSchemes?.sortWith(Comparator { o11, o21 ->
                    val base = o11.startTime.compareTo(o21.startTime)
                    if(base == 0){
                        o11.currentWeekPosition.compareTo(o21.currentWeekPosition)
                    }else{
                        base
                    }
                })
            }
        }
        return maps
    }

    /**
     * 将一段时间拆分成一连串时间的数组
     */
    private fun parseRangeToDays(startTime:String,endTime:String):ArrayList<String>{
        val startCal = java.util.Calendar.getInstance()
        val endCal = java.util.Calendar.getInstance()
        startCal.time = format1.parse(startTime)
        endCal.time = format1.parse(endTime)
        val days = ArrayList<String>()
        // compareTo < 1 means start <= end, so both ends are included. Jan 30 to Feb 1 gives three
        // keys. If the end comes before the start, the list is empty.
        while (startCal.compareTo(endCal) < 1){
            val mon = startCal.get(java.util.Calendar.MONTH) + 1
            val day = startCal.get(java.util.Calendar.DAY_OF_MONTH)
            val monthS = if(mon < 10) "0$mon" else "$mon"
            val dayS = if(day < 10) "0$day" else "$day"
            days.add("${startCal.get(java.util.Calendar.YEAR)}${monthS}${dayS}")
            startCal.add(java.util.Calendar.DAY_OF_MONTH,1)
        }
        return days
    }

    /**
     * 判断日期是周末
     */
    private fun isWeekend(bDate: String): Boolean {
        val date: Date = format2.parse(bDate)
        val cal: java.util.Calendar = java.util.Calendar.getInstance()
        cal.time = date
        val weekDay: Int = cal.get(java.util.Calendar.DAY_OF_WEEK)
        // Returns true only for DAY_OF_WEEK 1, which is Sunday. Saturday returns false.
        return weekDay == 1
    }

    private fun isSameWeek(day1:String,day2:String):Boolean{
        val cal1 = java.util.Calendar.getInstance()
        val cal2 = java.util.Calendar.getInstance()
        cal1.time = format2.parse(day1)
        cal2.time = format2.parse(day2)
        // Only the WEEK_OF_YEAR numbers are compared; the year is not checked.
        return cal1.get(java.util.Calendar.WEEK_OF_YEAR) == cal2.get(java.util.Calendar.WEEK_OF_YEAR)
    }


    /**
     * 本周剩余天数，是否是周末结束，是否需要展示下一行
     * @param datetime
     * @return List(day,isends,needshowNext)
     */

    fun dateToWeek(datetime: String,endTime:String): List<Int> {
        // Reduces the end time to its yyyyMMdd date so both arguments match format2.
        val endTimeStr = endTime.replace("-","").substring(0,8)
        var betweenDays = getBetweenDay(datetime,endTimeStr)
        val cal: java.util.Calendar = java.util.Calendar.getInstance()
        try {
            val date: Date = format2.parse(datetime)
            // If parsing fails, cal keeps the current time, so the weekday comes from today.
            cal.timeInMillis = date.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // 1=星期天，7=星期六，其他类推
        val week = cal.get(java.util.Calendar.DAY_OF_WEEK)
        // Days left in a Sunday-first week, counting this day. Sunday (1) gives 7 and Saturday (7)
        // gives 1.
        val needChangeDay = 8 - week
        // Returns [days shown this week, 1 if the remark reaches the week's last column, 1 if it
        // continues into the next row]. On a Wednesday, needChangeDay is 4. A 6-day remark gives
        // [4, 1, 1] and a 2-day remark gives [2, 0, 0]. The second flag is 1 whenever betweenDays
        // >= needChangeDay.
        return arrayListOf(min(betweenDays,needChangeDay),if(betweenDays == needChangeDay || min(betweenDays,needChangeDay) == needChangeDay) 1 else 0,if(betweenDays > needChangeDay) 1 else 0)
    }


    /**
     * 获取两个时间段内相隔的天数
     */
    private fun getBetweenDay(startTime:String,endTime:String):Int {
        try {
            // Integer division truncates to whole days, and the +1 counts both ends, so the same
            // day gives 1. A parse failure returns 0.
            var cal = (format2.parse(endTime).time - format2.parse(startTime).time) / (1000 * 60 * 60 * 24)
            return cal.toInt() + 1
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0
    }

    fun startTime(startTime: String,currentYear:Int,currentMonth:Int,currendDay:Int): String{
        var startFromTime = startTime.replace("T","")
        // The fixed indexes expect the date at 0–10 and HH:mm at 11–16, as in "yyyy-MM-dd HH:mm".
        val startYear = startFromTime.substring(0,4).toInt()
        val startMonth = startFromTime.substring(5,7).toInt()
        val startDay = startFromTime.substring(8,10).toInt()
        startFromTime = startFromTime.substring(11,16)
        // A start in a later month or year gives "". A start in the current month on or after the
        // current day keeps its own HH:mm. Any earlier start gives "00:00".
        val startTimeRes = if(startYear > currentYear || (startYear == currentYear && startMonth > currentMonth)){
            ""
        }else if(startYear == currentYear && startMonth == currentMonth && startDay >= currendDay){
            startFromTime
        }else{
            "00:00"
        }
        return startTimeRes
    }

    fun endTime(endTime: String,currentYear: Int,currentMonth: Int,currendDay: Int):String{
        var endToTime = endTime.replace("T","")
        val endYear = endToTime.substring(0,4).toInt()
        val endMonth = endToTime.substring(5,7).toInt()
        val endDay = endToTime.substring(8,10).toInt()
        endToTime = endToTime.substring(11,16)
        // An end in an earlier month or year gives "". A later year or month, or an end day before
        // the current day, gives "24:00". Otherwise the end's own HH:mm is used.
        val endTimeRes = if(endYear < currentYear || (endYear == currentYear && endMonth < currentMonth)){
            ""
        }else if(endYear > currentYear || endMonth > currentMonth || endDay < currendDay){
            "24:00"
        }else{
            endToTime
        }
        return endTimeRes
    }

    fun getShowTime(startTime:String,endTime:String,currentYear:Int,currentMonth: Int,currendDay: Int,eventType:Int):String{
        try{
            // Type 2 shows only the end's clock time, taken from a 16-character "yyyy-MM-dd HH:mm"
            // end. Any other end length shows "23:59".
            if(eventType == 2){
                return if(endTime.length == 16) endTime.substring(11) else "23:59"
            }
            var startFromTime = startTime.replace("T","")
            val startYear = startFromTime.substring(0,4).toInt()
            val startMonth = startFromTime.substring(5,7).toInt()
            val startDay = startFromTime.substring(8,10).toInt()
            startFromTime = startFromTime.substring(11,16)

            // An empty end is treated as 24:00 on the start's day, which makes a single-day event.
            var endToTime = if(endTime.isEmpty()) "${startTime.replace("T","").substring(0,10)} 24:00" else endTime
            endToTime = endToTime.replace("T","")
            val endYear = endToTime.substring(0,4).toInt()
            val endMonth = endToTime.substring(5,7).toInt()
            val endDay = endToTime.substring(8,10).toInt()

            endToTime = endToTime.substring(11,16)

            // A same-day event shows "start-end". For a multi-day event, each endpoint keeps its
            // clock time only on its own day, with 00:00 and 24:00 used otherwise. An event
            // running from day 1 10:00 to day 3 09:00, viewed on day 2, gives "00:00-24:00".
            var showTime = if(startYear == endYear && startMonth == endMonth && startDay == endDay){
                "$startFromTime-$endToTime"
            }else{
                val startTime2 = if(!(startYear == currentYear && startMonth == currentMonth && startDay == currendDay)){
                    "00:00"
                }else{
                    startFromTime
                }
                val endTime2 = if(!(endYear == currentYear && endMonth == currentMonth && endDay == currendDay)){
                    "24:00"
                }else{
                    endToTime
                }
                "$startTime2-$endTime2"
            }
            // A span covering the whole day is relabelled as all-day.
            if (showTime == "00:00-24:00") showTime = "全天(00:00-24:00)"
            return showTime
        }catch (e:Exception){
            // Any malformed or short string falls back to "23:59".
            return "23:59"
        }
    }

}
