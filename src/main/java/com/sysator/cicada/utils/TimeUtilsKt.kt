/*
 * Calendar extension predicates that decide whether an ISO date string falls today, yesterday,
 * tomorrow, this week, last week, next week or this year. isToday, isThisWeek and isThisYear
 * compare calendar fields of the receiver and the target. isYesterday, isTomorrow, isLastWeek and
 * isNextWeek instead build a millisecond window from the receiver's time of day and
 * System.currentTimeMillis. weekOfDayMapped supplies the Monday-based day index that the week
 * checks rely on, and those checks set the receiver's firstDayOfWeek to Monday.
 */
@file:JvmName("TimeUtilsKt")

package com.sysator.cicada.utils

import java.util.Calendar

import org.joda.time.DateTime

/**
 * 对时间的一些方法封装
 */

fun Calendar.isYesterday(time: String) : Boolean {
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.time = date
    // 今天已经过去的毫秒数
    val offset = (get(Calendar.SECOND)+get(Calendar.MINUTE)*60+get(Calendar.HOUR_OF_DAY)*60*60)*1000L
    val nowMillis = System.currentTimeMillis()
    val destMillis = date.time
    val timeOffset = nowMillis - destMillis
    return timeOffset > 0 && timeOffset < offset + 24*60*60*1000L
}

fun Calendar.isTomorrow(time: String) : Boolean {
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.time = date
    // 今天剩余的毫秒数
    val offset = 24*60*60*1000L-(get(Calendar.SECOND)+get(Calendar.MINUTE)*60+get(Calendar.HOUR_OF_DAY)*60*60)*1000L
    val nowMillis = System.currentTimeMillis()
    val destMillis = date.time
    val timeOffset = destMillis - nowMillis
    // The window runs from now to the end of tomorrow, so later moments today also pass.
    return timeOffset > 0 && timeOffset < offset + 24*60*60*1000L
}

fun Calendar.isToday(time: String) : Boolean {
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.time = date
    // Matching both year and day of year compares calendar days and ignores the time.
    return dest.get(Calendar.YEAR) == get(Calendar.YEAR)&&
            dest.get(Calendar.DAY_OF_YEAR) == get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isThisWeek(time: String) : Boolean {
    // Sets the receiver's firstDayOfWeek to Monday as a side effect; the weeks compared here
    // start on Monday.
    firstDayOfWeek = Calendar.MONDAY
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.firstDayOfWeek = Calendar.MONDAY
    dest.time = date
    // Each date goes back to the Monday of its week, which may lie in the year before.
    val weekStart = (clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -weekOfDayMapped) }
    dest.add(Calendar.DAY_OF_YEAR, -dest.weekOfDayMapped)
    return dest.get(Calendar.YEAR) == weekStart.get(Calendar.YEAR) &&
            dest.get(Calendar.DAY_OF_YEAR) == weekStart.get(Calendar.DAY_OF_YEAR)
}

fun Calendar.isLastWeek(time: String) : Boolean {
    firstDayOfWeek = Calendar.MONDAY
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.firstDayOfWeek = Calendar.MONDAY
    dest.time = date
    // 本周已经过去的毫秒数
    val offset = (get(Calendar.SECOND)+get(Calendar.MINUTE)*60+get(Calendar.HOUR_OF_DAY)*60*60)*1000L + weekOfDayMapped * 24 * 60 * 60 * 1000L
    val nowMillis = System.currentTimeMillis()
    val destMillis = date.time
    val timeOffset = nowMillis - destMillis
    return timeOffset > 0 && timeOffset < offset + 604800000L
}

fun Calendar.isNextWeek(time: String) : Boolean {
    firstDayOfWeek = Calendar.MONDAY
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.firstDayOfWeek = Calendar.MONDAY
    dest.time = date
    // 本周已经过去的毫秒数
    val offset = (get(Calendar.SECOND)+get(Calendar.MINUTE)*60+get(Calendar.HOUR_OF_DAY)*60*60)*1000L + weekOfDayMapped * 24 * 60 * 60 * 1000L
    val nowMillis = System.currentTimeMillis()
    val destMillis = date.time
    val timeOffset = destMillis - nowMillis
    // 604,800,000 − offset is what remains of this week, and seven more days cover next week.
    // Later moments this week also pass.
    return timeOffset > 0 && timeOffset < (604800000L-offset) + 604800000L
}

val Calendar.weekOfDayMapped: Int
    get() {
        // Maps Monday to 0 through Sunday to 6, so subtracting this many days always lands on
        // Monday.
        return when (get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> 6
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            else -> 0
        }
    }

fun Calendar.isThisYear(time: String) : Boolean {
    val date = DateTime.parse(time).toDate()
    val dest = Calendar.getInstance()
    dest.time = date
    // Only the year is compared, so any day or time in the same year matches.
    return dest.get(Calendar.YEAR) == get(Calendar.YEAR)
}
