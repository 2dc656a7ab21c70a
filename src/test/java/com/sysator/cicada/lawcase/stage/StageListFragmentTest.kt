/*
 * Checks a project's stage list. For p1 the seeded stages show with task counters, the add dialog
 * refuses an empty name and then appends a stage, and dragging a row reorders both the screen and
 * the stored sort values. For p2, which has no template, the empty-state action opens
 * TemplateActivity, and picking a template fills the stages. open runs the permission step, hosts
 * StageListFragment in a bare activity and idles, and shown reads one text view per row. The
 * top-level drag helper, also used by the task list test, reaches ItemTouchHelper's callback to
 * reorder rows without a real finger gesture.
 */
package com.sysator.cicada.lawcase.stage

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.lawcase.template.TemplateActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StageListFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun open(projectId: String): Pair<FragmentActivity, StageListFragment> {
        // Blocks until PermissionTransformer has passed an item for this project, before the
        // fragment is created.
        Flowable.just(0).compose(PermissionTransformer<Int>(projectId)).blockingFirst()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frag = StageListFragment.newInstance(projectId, "1")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        StandIn.idle(1)
        return host to frag
    }

    private fun StageListFragment.shown(id: Int) = requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(id)
        .map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun addStageRefusesEmptyNameAndTemplateFillsStages() {
        val (_, frag) = open("p1")
        assertEquals(listOf("立案", "一审"), frag.shown(R.id.tv_stage_name))
        // The first row's task counter reads 1/2 for the seeded tasks.
        assertEquals("1/2", frag.shown(R.id.tv_task_num)[0])
        frag.requireView().findViewById<View>(R.id.iftFloatingAction).tap()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("请输入阶段名", dialog.findViewById<EditText>(R.id.editFileName).hint)
        // Confirming with an empty name toasts the same text the field shows as its hint, and no
        // stage is added.
        dialog.findViewById<View>(R.id.txtPositive).tap()
        assertEquals("请输入阶段名", lastToast())
        dialog.findViewById<EditText>(R.id.editFileName).setText("二审")
        dialog.findViewById<View>(R.id.txtPositive).tap()
        StandIn.idle(1)
        assertEquals(listOf("立案", "一审", "二审"), frag.shown(R.id.tv_stage_name))
        // Moves row 2, the new stage, to row 0. The order changes on screen, and the stored sort
        // values are rewritten to match.
        frag.requireView().findViewById<RecyclerView>(R.id.recyclerView).drag(2, 0)
        assertEquals(listOf("二审", "立案", "一审"), frag.shown(R.id.tv_stage_name))
        // Each sort value is turned into a string and parsed as a double, so stored numbers of any
        // numeric type compare by value.
        assertEquals(listOf("二审", "立案", "一审"), StandIn.server.collections["case_stages"]!!.filter { it["project_id"] == "p1" }
            .sortedBy { "${it["sort"]}".toDouble() }.map { it["name"] })

        // p2 is opened in a second bare activity, and its host is kept so the TemplateActivity
        // intent can be read from it.
        val (host, empty) = open("p2")
        assertEquals(listOf("未指定模板，暂无项目阶段"), empty.shown(R.id.txtActionMessage))
        // The empty state is itself a row of the list, so its action button is found through
        // cells.
        empty.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtAction)[0].findViewById<View>(R.id.txtAction).tap()
        val chooser = Robolectric.buildActivity(TemplateActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        StandIn.idle(1)
        chooser.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtTitle).first { it.findViewById<TextView>(R.id.txtTitle).text == "民事诉讼任务模板" }.performClick()
        chooser.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        // Applying the template replaces the empty row with that template's three stages.
        assertEquals(listOf("收案", "庭审", "结案"), empty.shown(R.id.tv_stage_name))
    }
}

/** Long-presses row [from] (the app's listener starts the drag), then moves it onto row [to] and drops it through the list's ItemTouchHelper callback. */
internal fun RecyclerView.drag(from: Int, to: Int) {
    // Finds the one ItemTouchHelper attached as an item decoration; single() fails if the list has
    // none or several.
    val helper = (0 until itemDecorationCount).map { getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
    // ItemTouchHelper keeps its callback in the private field mCallback. It is read by reflection
    // so that onMove and clearView can be called directly.
    val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
    val holder = findViewHolderForAdapterPosition(from)!!
    // The down event lands just inside the row's top-left corner. Idling afterwards lets the press
    // run its delayed handling before the move.
    dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, holder.itemView.left + 10f, holder.itemView.top + 5f, 0))
    StandIn.idle(1)
    // The app's onMove moves the dragged item to the target position. For from 2 and to 0, the
    // stage test expects [立案, 一审, 二审] to become [二审, 立案, 一审].
    callback.onMove(this, holder, findViewHolderForAdapterPosition(to)!!)
    // clearView ends the drag. The following idle lets the new order reach the server before the
    // callers assert on the stored collections.
    callback.clearView(this, holder)
    StandIn.idle(1)
}
