/*
 * Pins the outputs of the app's number, time, file-icon and date helpers in plain JUnit tests with
 * no Robolectric runner. It covers Chinese capital amounts, thousands separators, conversions
 * between seconds and clock times, icons by file suffix, and week checks across a new year.
 */
package com.sysator.cicada.utils

import com.sysator.cicada.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Calendar

class LocalHelpersTest {

    @Test
    fun chineseCapitalsHandleZerosUnitsAndCents() {
        // Worked cases: an inner run of zeros becomes one 零, as in 1005 giving 壹仟零伍元整. Zeros at
        // the end of a group add none, as in 100000 giving 壹拾万元整.
        assertEquals("壹仟零伍元整", ChineseNumberFormat.format("1005"))
        assertEquals("壹拾万元整", ChineseNumberFormat.format("100000"))
        assertEquals("壹亿元整", ChineseNumberFormat.format("100000000"))
        assertEquals("壹佰零贰万元整", ChineseNumberFormat.format("1020000"))
        assertEquals("壹拾贰元叁角伍分", ChineseNumberFormat.format("12.35"))
        // 0.001 has nothing at cent precision and yields 零元整. Negative or non-numeric input yields
        // an empty string.
        assertEquals("零元整", ChineseNumberFormat.format("0.001"))
        assertEquals("", ChineseNumberFormat.format("-3"))
        assertEquals("", ChineseNumberFormat.format("abc"))
    }

    @Test
    fun thousandsSeparators() {
        assertEquals("1,234,567.89", FormatNumber.addThousandSeparator("1234567.89"))
        // Money formatting pads to two decimals and appends 元; null gives 无.
        assertEquals("1,234.50元", FormatNumber.addThousandMoneySeparator("1234.5"))
        assertEquals("无", FormatNumber.addThousandMoneySeparator(null))
        assertEquals("1234567", FormatNumber.removeThousandSeparator("1,234,567"))
    }

    @Test
    fun secondsAndClockTimes() {
        assertEquals("01:02:05", TimeTransformationUtils.secondToHMS("3725"))
        // Worked case: 3725 s is 1 h 2 min 5 s. In the hour-minute form the .9 fraction is
        // dropped.
        assertEquals("01:02", TimeTransformationUtils.secondToHM("3725.9"))
        assertEquals("3725", TimeTransformationUtils.hmsToSecond("01:02:05"))
        assertNull(TimeTransformationUtils.secondToHMS("x"))
    }

    @Test
    fun fileIconsBySuffix() {
        // The suffix match ignores case and accepts a whole file name or a bare suffix. An empty
        // name maps to the unknown icon.
        assertEquals(R.mipmap.ic_file_word, FileIconUtils.mapFileIconBySuffix("a.DOCX"))
        assertEquals(R.mipmap.ic_file_video, FileIconUtils.mapFileIconBySuffix("mp4"))
        assertEquals(R.mipmap.ic_file_unknow, FileIconUtils.mapFileIconBySuffix(""))
        assertEquals(true, FileIconUtils.isMedia("song.m4a"))
        assertEquals(false, FileIconUtils.isDocument("a.zip"))
    }

    @Test
    fun datesOutsideIsoComeBackAsGivenAndWeeksSpanNewYear() {
        assertEquals("not a date", TimeUtils.getFormattedDate("not a date"))
        val monday = Calendar.getInstance().apply { set(2025, Calendar.DECEMBER, 29, 9, 0, 0) }
        // The calendar is set to a Monday. A Thursday three days later, across the new year, is in
        // the same week, while the following Monday is not.
        assertEquals(true, TimeUtils.isThisWeek(monday, "2026-01-01T10:00:00"))
        assertEquals(false, TimeUtils.isThisWeek(monday, "2026-01-05T10:00:00"))
    }
}
