/*
 * Covers three pickers in one test. ScopeAndRoleActivity lists a business-type header, the
 * children of the given scope, a stage header and the stages, and returns the picked child and
 * stage as indexes. DescriptionActivity counts characters against its limit and returns at most
 * that many. FilterPopWindow rejects titles that do not match its groups, and on confirm it hands
 * the tapped items to its listener.
 */
package com.sysator.cicada.lawcase.create

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.CategoryChild
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.ProjectStageTrail
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScopeAndRoleActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * label() reads the row's txtName when it has one and otherwise casts the row itself to
     * TextView; a row that is neither would throw ClassCastException.
     */
    private fun View.label() = ((findViewById<TextView>(R.id.txtName) ?: this) as TextView).text.toString()

    @Test
    fun pickTypeAndStageEditLongTextAndFilter() {
        val stages = arrayListOf(ProjectStageTrail("r1", "一审"), ProjectStageTrail("r2", "二审"))
        // Both children share the same two stages, so the stage section is the same whichever
        // child is picked.
        val scopes = arrayListOf(ProjectCreateBean(id = "1", name = "民事诉讼", type = 1, identificationBeen = arrayListOf(
            CategoryChild(id = "c1", name = "合同纠纷", trailStageLIst = stages), CategoryChild(id = "c2", name = "劳动争议", trailStageLIst = stages))))
        val picker = Robolectric.buildActivity(ScopeAndRoleActivity::class.java, ScopeAndRoleActivity.open(app, "1", scopes, null, null)).setup().get()
        assertEquals("类型/审理阶段", picker.findViewById<TextView>(R.id.iftTitle).text.toString())
        val list = picker.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows come in section order: a header, the two children, a header, then the two stages.
        assertEquals(listOf("业务类型", "合同纠纷", "劳动争议", "审理阶段", "一审", "二审"), list.cells().map { it.label() })
        list.cells().first { it.label() == "劳动争议" }.performClick()
        list.cells().first { it.label() == "二审" }.performClick()
        picker.findViewById<View>(R.id.iftActionRight).performClick()
        val picked = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // 劳动争议 and 二审 are each second in their section, so both zero-based indexes come back as 1.
        assertEquals(1 to 1, picked.getIntExtra(ScopeAndRoleActivity.RESPONSE_SCOPE, -1) to picked.getIntExtra(ScopeAndRoleActivity.RESPONSE_ROLE, -1))

        val editor = Robolectric.buildActivity(DescriptionActivity::class.java, DescriptionActivity.open(app, "旧描述", limitNumber = 10)).setup().get()
        StandIn.idle()
        val counter = editor.findViewById<TextView>(R.id.txtCounter)
        // The old text 旧描述 has 3 characters against the limit of 10.
        assertEquals("3/10", counter.text.toString())
        editor.findViewById<EditText>(R.id.editDescription).setText("一二三四五六七八九十甲乙")
        // Twelve characters are typed, but the counter stops at 10/10.
        assertEquals("10/10", counter.text.toString())
        editor.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle()
        // Only the first ten characters are returned; 甲乙 is dropped.
        assertEquals("一二三四五六七八九十", shadowOf(editor).resultIntent.getStringExtra(DescriptionActivity.KEY_CONTENT))

        val groups = listOf(listOf<FilterItem>(NormalFilter("", "全部"), NormalFilter("1", "进行中"), NormalFilter("2", "已结案")))
        val filter = FilterPopWindow.newInstance(editor.findViewById<View>(android.R.id.content) as FrameLayout)
        // Giving two titles for a single group throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { filter.setFilter(groups, arrayOf("状态", "人员")) }
        var chosen: List<FilterItem> = emptyList()
        // setFilter returns the window, so the listener is chained onto it; chosen captures a copy
        // of what the listener is given.
        filter.setFilter(groups, arrayOf("状态")).setFilterSelectedListener { chosen = it.toList() }
        filter.show()
        StandIn.idle(1)
        val pop = shadowOf(app).latestPopupWindow.contentView
        // The popup's content view is measured and laid out at 1000x2000 by hand, so its
        // RecyclerView has bound rows before one is tapped.
        pop.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pop.layout(0, 0, 1000, 2000)
        // Item cells are matched by their own text, since here each cell is the TextView itself.
        pop.findViewById<RecyclerView>(R.id.recyclerViewFilter).cells().first { (it as? TextView)?.text == "已结案" }.tap()
        pop.findViewById<View>(R.id.txtEnsure).performClick()
        // Only the tapped 已结案 item reaches the listener; 全部 is not included.
        assertEquals(listOf("已结案"), chosen.map { (it as NormalFilter).name })
    }
}
