/*
 * Walks the deadline calculator from its default notice period through to a criminal-ruling
 * appeal. It first checks that a start date past the allowed range is refused, then calculates
 * with a real date. The result is sent on to CalendarActivity, and the test checks the event text
 * that screen is filled with. Each pick goes through the sheet and wheel helpers, which tap,
 * confirm and drain the looper.
 */
package com.sysator.cicada.tools.calculator

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.calender.CalendarActivity
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeadlineActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun deadlineOfACriminalRulingAppealIsAddedToTheCalendar() {
        StandIn.signIn()
        val input = fromHome<DeadlineActivity>(R.id.iftLegalLimit)
        // Before any choice the screen shows the notice period, labelled as notice time, at 60
        // days.
        assertEquals(listOf("公告期限", "公告时间", "60天"), listOf(R.id.txtDeadlineTypeValue, R.id.txtDaysCountKey, R.id.txtDaysCountValue).map { input.text(it) })
        // Choosing the appeal type resets the subclass to civil judgment at 15 days, and choosing
        // criminal ruling then narrows it to 6 days.
        tap(input.findViewById(R.id.txtDeadlineTypeKey)); input.pick("上诉期限")
        assertEquals("民事判决 15天", input.text(R.id.txtSubClassValue) + " " + input.text(R.id.txtDaysCountValue))
        tap(input.findViewById(R.id.layoutSubclassKey)); input.pick("刑事裁定")
        assertEquals("6天", input.text(R.id.txtDaysCountValue))

        // The picker spans ten years back to the end of next year (the stand-in allows next year).
        tap(input.findViewById(R.id.txtStartTimeTypeKey))
        val year = DateTime.now().year
        assertEquals(listOf(year - 10, year + 1), input.dateWheels()[0].let { listOf(it.minValue, it.maxValue) })
        // The last allowed year can still be picked on the wheel, but the calculation refuses it
        // with a toast and marks the start-date key as activated.
        input.confirmDate(year + 1, 12, 28)
        assertEquals("${year + 1}.12.28", input.text(R.id.txtStartTimeValue))
        tap(input.findViewById(R.id.btnCalculate))
        assertEquals("超出计算年限范围", toast())
        assertTrue(input.findViewById<View>(R.id.txtStartTimeTypeKey).isActivated)

        // 2020-01-05 (Sunday) + 6 days is a Saturday, so the period ends on Monday 13th.
        tap(input.findViewById(R.id.txtStartTimeTypeKey))
        input.confirmDate(2020, 1, 5)
        tap(input.findViewById(R.id.btnCalculate))
        val result = next<DeadlineResultActivity>(input)
        // The result lists the start and end dates with their weekdays, 8 days counted in total,
        // the 6 nominal days, and the type and subclass joined by a dash.
        assertEquals(listOf("2020.01.05 --- ", "（周日）", "2020.01.13", "（周一）", "8天", "6天", "上诉期限 - 刑事裁定"),
            listOf(R.id.txtTotalValue1, R.id.txtTotalChineseValue1, R.id.txtTotalValue, R.id.txtTotalChineseValue,
                R.id.txtValue1, R.id.txtValue2, R.id.txtValue9).map { result.text(it) })

        // The sync button launches CalendarActivity, and the event content carries the type with
        // the subclass in brackets.
        tap(result.findViewById(R.id.iftSync))
        val event = next<CalendarActivity>(result)
        StandIn.idle(1)
        assertEquals("上诉期限 ( 刑事裁定)", event.findViewById<EditText>(R.id.editEventContent).text.toString())
    }
}
