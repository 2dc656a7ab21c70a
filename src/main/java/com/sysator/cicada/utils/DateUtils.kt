package com.sysator.cicada.utils

import java.text.SimpleDateFormat

object DateUtils {
    val CURR_FORMAT = "yyyy-MM-dd HH:mm:ss"
    val NEW_FORMAT = "yyyy/MM/dd"

    /**
     * @param date 原时间字符串
     * @param currFormat 原来的时间格式
     * @param newFormat 想要转成的时间格式
     */
    fun format(date: String, currFormat: String = CURR_FORMAT, newFormat: String = NEW_FORMAT): String {
        // Throws ParseException if date does not match currFormat. With the default formats, the
        // time part is dropped.
        val sdf1 = SimpleDateFormat(currFormat)
        val dateTime = sdf1.parse(date)
        // Both SimpleDateFormat instances are built per call and use the default locale and time
        // zone.
        val sdf2 = SimpleDateFormat(newFormat)
        return sdf2.format(dateTime)
    }

}
