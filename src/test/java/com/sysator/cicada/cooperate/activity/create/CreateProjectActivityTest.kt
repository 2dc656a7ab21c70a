/*
 * Creates a legal-adviser project from the project tab's floating button. It checks the form's
 * refusals in order: missing customer, unconfirmed conflict, empty name and no host. The conflict
 * check runs against the server's projects, first while an existing project holds the customer and
 * then after that link is removed. The created project is stored, appears in the tab once the main
 * screen receives the result, and is found by a second conflict check dated today. Dialogs and the
 * popup are measured and laid out by hand, so their rows exist before a tap.
 */
package com.sysator.cicada.cooperate.activity.create

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projecttab.listTexts
import com.sysator.cicada.cooperate.activity.projecttab.openProjectTab
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.tools.finance.texts
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CreateProjectActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Returns the text of the latest custom toast, where each refusal is shown. Idling the looper
     * does not move wall-clock time, so a real sleep is needed before each tap.
     */
    private fun CreateProjectActivity.create(): String {
        Thread.sleep(600) // the button ignores taps within 500 ms of wall-clock time
        findViewById<View>(R.id.btnCreate).performClick()
        StandIn.idle(1)
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtToast).text.toString()
    }

    /** Taps the first row of the shown picker dialog's list, then its confirm button. */
    private fun CreateProjectActivity.pickFirst(tag: String, list: Int) {
        // Waits in real time and then on the looper, so the dialog is shown and its list has
        // loaded before its rows are read.
        Thread.sleep(1200)
        StandIn.idle(2)
        val dialog = supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        val rv = dialog.requireView().findViewById<RecyclerView>(list)
        // Without a layout the list has no view holders, so it is measured and laid out to create
        // the first row.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        StandIn.idle(1)
    }

    /**
     * Makes an exact measure spec of px, used to size the popup sheet to 1000 by 2000.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    @Test
    fun createRefusesMissingPartsThenTheNewProjectShowsInTheList() {
        val (main, tab) = openProjectTab()
        main.supportFragmentManager.executePendingTransactions()
        tab.requireView().findViewById<View>(R.id.iftFloatingAction).performClick()
        StandIn.idle(1)
        // The floating action shows a PopupWindow; its content is taken from the application's
        // shadow and laid out by hand, so the rows get positions.
        val sheet = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        sheet.measure(exactly(1000), exactly(2000)); sheet.layout(0, 0, 1000, 2000)
        val rows = sheet.findViewById<RecyclerView>(R.id.popupRecyclerView)
        assertEquals(listOf("民事诉讼", "法律顾问"), rows.texts())
        // The second row, 法律顾问, is tapped with real touch events 5px in from its left edge at its
        // vertical middle. ACTION_DOWN is 0 and ACTION_UP is 1, so the up event is stamped t + 50
        // ms.
        val row = rows.getChildAt(1)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + it * 50, it, row.left + 5f, row.top + row.height / 2f, 0))
        }
        StandIn.idle(1)
        val intent = shadowOf(main).nextStartedActivity
        // The chosen row puts scope s5 and scope type 5 into the intent that starts the form.
        assertEquals("s5 5", intent.getStringExtra(CreateProjectActivity.EXTRA_PROJECT_SCOPE) + " " + intent.getIntExtra(CreateProjectActivity.EXTRA_PROJECT_SCOPE_TYPE, 0))
        val activity = Robolectric.buildActivity(CreateProjectActivity::class.java, intent).setup().get()
        StandIn.idle(1)

        // With nothing filled in, the first refusal asks for the customer.
        assertEquals("请完善客户信息", activity.create())
        activity.findViewById<View>(R.id.iftSelectCustomer).performClick()
        activity.pickFirst("SelectCustomerDialog", R.id.rvCustomer)
        activity.findViewById<View>(R.id.mTvCheckConflict).performClick()
        StandIn.idle(1)
        // 张三合同纠纷案 already holds this customer: the conflict shows, its report lists that project, and creating waits.
        val result = activity.findViewById<TextView>(R.id.tvConflictResult)
        assertEquals("存在利益冲突，点击查看详情", result.text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvConflictStatus).visibility)
        assertEquals("请先确认利冲信息", activity.create())
        result.performClick()
        val report = Robolectric.buildActivity(ConflictActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The report lists the matching project as item 1 of 1 in the project library, with the
        // customer's role 作为客户.
        assertTrue(report.findViewById<View>(R.id.recyclerView).allTexts().containsAll(listOf("项目库冲突 (共1项/第1项)", "张三合同纠纷案", "作为客户")))

        // Once no stored project holds the customer, a new check finds no conflict.
        StandIn.server.collections.getValue("projects").first { it["id"] == "5001" }["customerIds"] = listOf<String>()
        activity.findViewById<View>(R.id.mTvCheckConflict).performClick()
        StandIn.idle(1)
        assertEquals("经检索，无利益冲突", result.text.toString())
        // The name was made from the customer; an empty name is refused.
        val name = activity.findViewById<EditText>(R.id.etProjectName)
        // The name is the chosen customer's name followed by 法律顾问项目, the chosen scope.
        assertEquals("示例科技有限公司法律顾问项目", name.text.toString())
        name.setText("")
        assertEquals("请完善项目名称", activity.create())
        name.setText("示例公司专项顾问")
        // The signed-in user is the default host; without a host the project is refused.
        activity.findViewById<ViewGroup>(R.id.tagSponsor).getChildAt(0).findViewById<View>(R.id.iftRemove).performClick()
        assertEquals("请选择项目主办成员", activity.create())
        activity.findViewById<View>(R.id.tvSponsorTitle).performClick()
        activity.pickFirst("SelectMemberDialog", R.id.rvMember)
        // This create is expected to succeed: the form finishes with RESULT_OK, and the server
        // stores the new name with projectType s5, taken from the scope.
        activity.create()
        assertTrue(shadowOf(activity).resultCode == Activity.RESULT_OK && activity.isFinishing)
        assertTrue(StandIn.server.collections["projects"]!!.any { it["projectName"] == "示例公司专项顾问" && it["projectType"] == "s5" })

        // The test delivers the form's result to the main screen itself, after which the tab's
        // list is expected to include the new project.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null)
        StandIn.idle(1)
        assertTrue("示例公司专项顾问" in tab.listTexts())

        // A second form with the same customer finds the new project, dated today in the conflict report.
        val again = Robolectric.buildActivity(CreateProjectActivity::class.java, intent).setup().get()
        StandIn.idle(1)
        again.findViewById<View>(R.id.iftSelectCustomer).performClick()
        again.pickFirst("SelectCustomerDialog", R.id.rvCustomer)
        again.findViewById<View>(R.id.mTvCheckConflict).performClick()
        StandIn.idle(1)
        again.findViewById<View>(R.id.tvConflictResult).performClick()
        val listed = Robolectric.buildActivity(ConflictActivity::class.java, shadowOf(again).nextStartedActivity).setup().get()
            .findViewById<View>(R.id.recyclerView).allTexts()
        // The new project's conflict row is expected to end with "| " and today's date as
        // yyyy.MM.dd. The listed texts serve as the failure message.
        assertTrue(listed.toString(), "示例公司专项顾问" in listed && listed.any { it.endsWith("| " + SimpleDateFormat("yyyy.MM.dd").format(Date())) })
    }
}
