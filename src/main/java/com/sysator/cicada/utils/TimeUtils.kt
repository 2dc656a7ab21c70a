/*
 * Converts "yyyy.MM.dd HH:mm" strings to epoch milliseconds and back. It adds or subtracts "H:M"
 * durations, with positive durations capped at 99:59. It also renders ISO date strings as relative
 * Chinese day labels or as clock times. Every FORMAT-based method goes through offsetTime, which
 * parses with FORMAT and clamps the offset. The relative-day methods instead delegate to the
 * Calendar extensions in TimeUtilsKt. Parse failures surface as exceptions everywhere except
 * getFormattedDate and getFormattedTime, which catch them.
 */
package com.sysator.cicada.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

object TimeUtils {

    /**
     * Equals 359,940,000 ms, the most that any positive offset may add.
     */
    private const val MAX_OFFSET: Long = 99 * 60 * 60 * 1000 + 59 * 60 * 1000 //99:59

    /**
     * Parses date1 with FORMAT, which throws on a mismatch, then adds offset. Only offsets above
     * MAX_OFFSET are clamped, so negative offsets pass through in full.
     */
    private fun offsetTime(date1:String, offset:Long):Long{
        val datetime = DateTime.parse(date1, DateTimeFormat.forPattern(FORMAT))
        return if(offset > MAX_OFFSET) datetime.millis + MAX_OFFSET else  datetime.millis+offset
    }

    /**
     * 开始时间加上最大偏移(99:59)后不早于结束时间即在范围内,任一为空时视为在范围内
     */
    fun isRangeTime(bengin: String?,end: String?): Boolean {
        // The null and empty checks run before parsing, so offsetTime only ever sees two non-empty
        // strings, and each must match FORMAT.
        if(bengin.isNullOrEmpty() || end.isNullOrEmpty())
            return true
        val begin = offsetTime(bengin,MAX_OFFSET)
        val end = offsetTime(end,0)
        // For example, an end exactly 99 hours 59 minutes after begin gives equality and true,
        // while one minute later gives false.
        return begin >= end
    }

    fun getTimeStamp(time:String?):Long{
        if (time.isNullOrEmpty())
            // Null or empty gives 0, so callers cannot tell it apart from a parsed epoch value of
            // 0.
            return 0
        return offsetTime(time,0)
    }

    /**
     * 获得精度到分钟的时间差 默认两位小时两位分钟
     */
    fun rangeTimes(bengin: String,end: String): String {
        val begin = offsetTime(bengin,0)
        val end = offsetTime(end,0)
        // Worked example: a 3h25m gap is 12,300,000 ms. Dividing by 60 gives 205,000, so hour =
        // 205,000/60/1000 = 3 and minute = 205,000/1000 − 180 = 25, which yields "03:25".
        val seconds = (end-begin)/60
        val hour = seconds/60/1000
        val minute = seconds/1000-hour*60
        val builder = StringBuilder()
        // Only values under 10 get padding, so a gap of 100 hours or more prints all of its hour
        // digits.
        if(hour < 10)
            builder.append("0$hour")
        else builder.append(hour)
        builder.append(":")
        if(minute < 10)
            builder.append("0$minute")
        else builder.append(minute)
        return builder.toString()
    }

    fun getEndTime(begin: String,offset: String): String {
        val end: String
        // offset is read as "H:M", and a non-numeric part throws NumberFormatException from
        // toLong. For example, "01:30" becomes 90 minutes, or 5,400,000 ms, which offsetTime then
        // clamps to MAX_OFFSET. Input without a colon adds one minute.
        val time = offset.split(":")
        if(time.size >= 2) {
            val hour = time[0].toLong()
            val minute = time[1].toLong()
            end = DateTime(offsetTime(begin, (hour * 60 + minute) * 60 * 1000)).toString(FORMAT)
        }else
            end = DateTime(offsetTime(begin, 60 * 1000L)).toString(FORMAT)
        return end
    }

    fun getBeginTime(end: String,offset: String): String {
        val begin: String
        val time = offset.split(":")
        if(time.size >= 2) {
            val hour = time[0].toLong()
            val minute = time[1].toLong()
            // The negated duration is never clamped by offsetTime, so a long offset is subtracted
            // in full. Input without a colon subtracts one minute.
            begin = DateTime(offsetTime(end, -(hour*60 + minute)*60*1000)).toString(FORMAT)
        }else
            begin = DateTime(offsetTime(end, -60 * 1000L)).toString(FORMAT)
        return begin
    }

    fun formatOffsetTime(offset: String): String {
        val time = offset.split(":")
        if(time.size >= 2) {
            val hour = time[0].toLong()
            val minute = time[1].toLong()
            // For example, "100:00" is 6,000 minutes, or 360,000,000 ms, which exceeds 359,940,000
            // and so becomes "99:59:00". Strings without a colon, or within the cap, come back
            // unchanged.
            if((hour * 60 + minute) * 60 * 1000 > MAX_OFFSET)
                return "99:59:00"
        }
        return offset
    }

    fun addMinuteTime(time:String,minute:String):String{
        val hour = time.split(":")
        // Keeps the hour part of time, replaces the minutes and always appends ":00" seconds. A
        // time with no colon is treated as the hour.
        if(hour.size >= 2)
            return hour[0]+":"+minute+":00"
        return "$time:$minute:00"
    }

    fun addHourTime(time:String,hour: String):String{
        val minute = time.split(":")
        // Mirrors addMinuteTime by keeping the minute part and replacing the hour. With no colon,
        // the minutes become 00.
        if(minute.size >= 2)
            return hour+":"+minute[1]+":00"
        return "$hour:00:00"
    }



    /**
     * This pattern is used by offsetTime for parsing and by getEndTime and getBeginTime for
     * output. It can only be changed inside this object.
     */
    var FORMAT:String = "yyyy.MM.dd HH:mm"
        private set
    /**
     * These wrappers pass today as the receiver of the Calendar extensions. The target must be an
     * ISO string that DateTime.parse accepts, not FORMAT. The week checks also set today's
     * firstDayOfWeek to Monday.
     */
    fun isToday(today: Calendar, target: String): Boolean {
        return today.isToday(target)
    }

    fun isYesterday(today: Calendar, target: String): Boolean {
        return today.isYesterday(target)
    }

    fun isTomorrow(today: Calendar, target: String): Boolean {
        return today.isTomorrow(target)
    }

    fun isThisWeek(today: Calendar, target: String): Boolean {
        return today.isThisWeek(target)
    }

    fun isLastWeek(today: Calendar, target: String): Boolean {
        return today.isLastWeek(target)
    }

    fun isNextWeek(today: Calendar, target: String): Boolean {
        return today.isNextWeek(target)
    }

    fun isThisYear(today: Calendar, target: String): Boolean {
        return today.isThisYear(target)
    }

    fun getFormattedDate(startTime: String): String {
            val now = Calendar.getInstance()
            val formatBuilder = SimpleDateFormat("M.d", Locale.getDefault())
            val formatBuilderFull = SimpleDateFormat("yyyy.M.d", Locale.getDefault())
            // Checks run in order, and the order matters because the yesterday, tomorrow and
            // last/next-week windows also cover parts of today or this week, so the narrower
            // labels must match first. Any parse error returns startTime unchanged.
            return try {
                val creatingCalendarDate = DateTime.parse(startTime)
                val calendar = DateTime.parse(startTime).toDate()
                val creatingDate = Calendar.getInstance()
                creatingDate.time = calendar
                when {
                    now.isToday(startTime) -> "今天"
                    now.isYesterday(startTime) -> "昨天"
                    now.isTomorrow(startTime) -> "明天"
                    // The weekday label comes from the target's own DAY_OF_WEEK, so a Wednesday
                    // this week gets the this-week Wednesday label.
                    now.isThisWeek(startTime) -> when (creatingDate.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> "本周日"
                        Calendar.MONDAY -> "本周一"
                        Calendar.TUESDAY -> "本周二"
                        Calendar.WEDNESDAY -> "本周三"
                        Calendar.THURSDAY -> "本周四"
                        Calendar.FRIDAY -> "本周五"
                        Calendar.SATURDAY -> "本周六"
                        else -> ""
                    }
                    now.isLastWeek(startTime) -> when (creatingDate.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> "上周日"
                        Calendar.MONDAY -> "上周一"
                        Calendar.TUESDAY -> "上周二"
                        Calendar.WEDNESDAY -> "上周三"
                        Calendar.THURSDAY -> "上周四"
                        Calendar.FRIDAY -> "上周五"
                        Calendar.SATURDAY -> "上周六"
                        else -> ""
                    }
                    now.isNextWeek(startTime) -> when (creatingDate.get(Calendar.DAY_OF_WEEK)) {
                        Calendar.SUNDAY -> "下周日"
                        Calendar.MONDAY -> "下周一"
                        Calendar.TUESDAY -> "下周二"
                        Calendar.WEDNESDAY -> "下周三"
                        Calendar.THURSDAY -> "下周四"
                        Calendar.FRIDAY -> "下周五"
                        Calendar.SATURDAY -> "下周六"
                        else -> ""
                    }
                    else -> if (now.isThisYear(startTime)) formatBuilder.format(creatingCalendarDate.toDate()) else formatBuilderFull.format(creatingCalendarDate.toDate())
                }
            } catch (e: Exception) {
                return startTime
            }
        }


    fun getFormattedTime(startTime: String): String {
        val timeFormat = "HH:mm"
        // Returns an empty string when startTime is not an ISO string that DateTime.parse accepts.
        return try {
            val calendar = DateTime.parse(startTime).toDate()
            SimpleDateFormat(timeFormat, Locale.getDefault()).format(calendar)
        } catch (e: Exception) {
            ""
        }
    }
}
