/*
 * Robolectric test of the time list screen: it adds four timing records to the "timings"
 * collection in StandIn.server, opens TimeListActivity, then checks today's total and the
 * day-grouped rows. It then deletes one entry through its row menu and confirmation dialog. Rows
 * are read only after laidOut gives the RecyclerView a size, so each check on the list goes
 * through it.
 */
package com.sysator.cicada.time.list.work

import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.texts
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TimeListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /**
     * Measuring and laying out at a fixed 480×1600 gives the RecyclerView a size, so it binds its
     * rows as children. After the data changes the list has to pass through here again, as the
     * final assertion does.
     */
    private fun laidOut(list: ViewGroup) = list.also {
        it.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 480, 1600)
    }

    @Test
    fun entriesAreGroupedByDayNewestFirstAndOneIsDeletedAfterTheWarning() {
        val today = DateTime.now()
        // On the first of the month `first` equals `today`, so both date headers in `expected` are
        // the same string, and distinct() below reduces them to one.
        val first = today.withDayOfMonth(1)
        // Builds a creation time such as "2024-05-06 09:00:00" from a date and an "HH:mm" string.
        val day = { d: DateTime, hm: String -> d.toString("yyyy-MM-dd") + " $hm:00" }
        StandIn.server.collections.getOrPut("timings") { mutableListOf() } += listOf(
            mutableMapOf("id" to "6001", "user_id" to "2001", "work_hour" to 3600, "description" to "阅卷", "create_time" to day(today, "09:00")),
            mutableMapOf("id" to "6002", "user_id" to "2001", "work_hour" to 1800, "description" to "会见", "create_time" to day(today, "08:00")),
            mutableMapOf("id" to "6003", "user_id" to "2001", "work_hour" to 600, "description" to "电话", "create_time" to day(first, "10:00")),
            mutableMapOf("id" to "6004", "user_id" to "2002", "work_hour" to 600, "description" to "别人的", "create_time" to day(today, "10:00")))
        // The Tools tab's "计时列表" tile opens this intent.
        val activity = Robolectric.buildActivity(TimeListActivity::class.java, TimeListActivity.newIntent(RuntimeEnvironment.getApplication())).setup().get()
        // Lets the screen's pending loads finish before any view is read.
        StandIn.idle()
        // Only user 2001's entries for today count: 3600 + 1800 = 5400, read as seconds, is one
        // hour thirty, shown as "01:30". Entry 6004 belongs to user 2002.
        assertEquals("01:30", activity.findViewById<TextView>(R.id.tvTodayTime).text.toString())
        val list = laidOut(activity.findViewById(R.id.recyclerView))
        // Days newest first, each day's entries by creation time; only the user's own entries.
        val expected = listOf(today.toString("yyyy-MM-dd"), "会见", "阅卷", first.toString("yyyy-MM-dd"), "电话").distinct()
        // Keeping "别人的" in the filter makes the other user's entry break the equality if it is
        // listed, while unrelated texts are ignored.
        assertEquals(expected, list.texts().filter { it in expected + "别人的" })
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("会见") }
        row.findViewById<View>(R.id.rlMore).performClick()
        StandIn.idle(1)
        tapPopupItem("删除计时")
        // The most recently shown AlertDialog is the delete confirmation opened by the popup item.
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        assertEquals("计时删除后不可恢复，确定删除？", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle()
        // The "600" prefix drops any other records in the collection. Entry 6004 stays because the
        // deletion only touches 6002.
        assertEquals(listOf("6001", "6003", "6004"), StandIn.server.collections.getValue("timings").map { it["id"] }.filter { "$it".startsWith("600") })
        assertEquals(false, laidOut(list).texts().contains("会见"))
    }
}
