package com.sysator.cicada.tools.customer

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate


/** The texts of every row of a list, laid out at full length rather than the small test screen's height. */
fun View.allTexts(): List<String> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(left, top, left + measuredWidth, top + measuredHeight)
    return texts()
}

/** Clicks the nearest clickable view holding a text view that shows [text], or taps its row in a list. */
fun View.clickText(text: String) {
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    var v: View = find(this) ?: throw AssertionError("no \"$text\" in ${texts()}")
    while (!v.hasOnClickListeners() && v.parent !is RecyclerView) v = v.parent as View
    if (v.hasOnClickListeners()) v.performClick() else {
        val rv = v.parent as RecyclerView
        val (x, y) = (v.left + v.width / 2f) to (v.top + v.height / 2f)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { rv.dispatchTouchEvent(MotionEvent.obtain(t, t, it, x, y, 0)) }
    }
    StandIn.idle(1)
}

fun lastToast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.txtToast)?.text?.toString()

/** Builds the activity a screen started last, as the system would. */
fun <T : Activity> Activity.follow(type: Class<T>): T {
    val intent: Intent = shadowOf(this).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get().also { StandIn.idle(1) }
}

/** StandIn.start(), and the stand-in's customers back to the seeded three (the server lives as long as the test JVM). */
fun startWithSeededCustomers() {
    StandIn.start()
    StandIn.server.collections["crm_customers"]!!.removeIf { "${it["id"]}" !in listOf("7001", "7002", "7003") }
}

/** Clicks a cell of 客户管理's grid (laid out in full: the list above it can push it off the test screen). */
fun CustomerManageActivity.openCell(name: String) = findViewById<View>(R.id.recyclerViewType).run { allTexts(); clickText(name) }

/** Signs in and opens 客户管理 from the main screen's tools tab. */
fun openCustomerManage(): CustomerManageActivity {
    StandIn.signIn()
    StandIn.bindImService()
    val app = RuntimeEnvironment.getApplication()
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app, 4)).setup().get()
    StandIn.idle(1)
    main.window.decorView.clickText("客户管理")
    return main.follow(CustomerManageActivity::class.java)
}

@RunWith(RobolectricTestRunner::class)
class CustomerManageTest {

    @Before
    fun setUp() {
        startWithSeededCustomers()
    }

    @Test
    fun followUpListCoversTodayTomorrowAndTheNextSevenDays() {
        listOf(0 to "今日跟进公司", 1 to "明日跟进公司", 6 to "六日后跟进公司", 7 to "八日后跟进公司").forEach { (days, name) ->
            StandIn.server.collections["crm_customers"]!! += mutableMapOf("id" to "9$days", "name" to name, "type" to 2,
                "principal_infos" to listOf(mapOf("id" to "2001", "username" to "张律师")),
                "record_infos" to mapOf("record_time" to "2024-01-01T09:00:00", "record_next_time" to "${LocalDate.now().plusDays(days.toLong())}T09:30:00"))
        }
        val screen = openCustomerManage()
        val list = screen.findViewById<View>(R.id.recyclerView)
        val count = screen.findViewById<TextView>(R.id.txtCustomerCount)
        assertEquals("1个客户需要跟进", count.text.toString())
        assertTrue("今日跟进公司" in list.texts())

        val expected = mapOf("明日" to listOf("明日跟进公司"), "未来一周" to listOf("今日跟进公司", "明日跟进公司", "六日后跟进公司"))
        expected.forEach { (range, names) ->
            Thread.sleep(600) // singleClick drops a second tap within 500 ms of wall-clock time
            screen.findViewById<View>(R.id.llTime).performClick()
            StandIn.idle(1)
            shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.clickText(range)
            assertEquals("${names.size}个客户需要跟进", count.text.toString())
            assertEquals(names, list.allTexts().filter { it.endsWith("公司") })
        }
    }
}
