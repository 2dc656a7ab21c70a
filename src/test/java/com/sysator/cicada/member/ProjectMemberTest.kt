/*
 * Exercises member picking on ProjectMemberActivity in single-pick and multi-pick modes, the phone
 * search that adds a member from outside the list, and the read-only member list. Helper
 * extensions lay out the RecyclerView, find rows by their txtName text, tap them, and press the
 * confirm button, whose result intent carries the chosen MemberBean list under "users". The
 * multi-pick screen stays open while SearchActivity runs, and the test hands the search result
 * back to it with receiveResult.
 */
package com.sysator.cicada.member

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.MemberBeanChildren
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.member.search.SearchActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
class ProjectMemberTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun Activity.rows(): List<View> = findViewById<RecyclerView>(R.id.recyclerView).run {
        // Measuring at 1080 by 5000 pixels and laying out binds enough rows to fill 5000 pixels,
        // so for short lists childCount covers every member and not only those that fit the
        // window.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 5000)
        (0 until childCount).map { getChildAt(it) }
    }

    private fun Activity.names() = rows().mapNotNull { it.findViewById<TextView>(R.id.txtName)?.text?.toString() }

    private fun open(params: Params) = Robolectric.buildActivity(ProjectMemberActivity::class.java, ProjectMemberActivity.open(app, params))
        .setup().get().also { StandIn.idle(1) }

    private fun Activity.tap(name: String) {
        // Sleeps 600 ms so each tap comes at least that long after the previous one.
        Thread.sleep(600)
        rows().first { it.findViewById<TextView>(R.id.txtName)?.text?.toString() == name }.performClick()
        StandIn.idle(1)
    }

    private fun ProjectMemberActivity.confirm(): List<String> {
        Thread.sleep(600)
        findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        // The usernames are sorted, so the check does not depend on the order of selection; !!
        // fails the test when the "users" extra is missing.
        return shadowOf(this).resultIntent.getParcelableArrayListExtra<MemberBean>("users")!!.map { it.username!! }.sorted()
    }

    @Test
    fun pickMembersSearchFindOutsiderByPhoneAndReadOnlyList() {
        StandIn.signIn()
        val one = open(Params(projectId = "5001", title = "案源律师", type = Params.TYPE_SOURCE_FINANCE))
        assertEquals(listOf("李律师", "张律师"), one.names())
        one.tap("张律师")
        one.tap("李律师")
        // In the source-finance mode only the later of the two taps survives, so only member 2002
        // is returned.
        assertEquals(listOf("李律师"), one.confirm())

        val many = open(Params(title = "设置成员", type = Params.TYPE_MEMBER))
        many.tap("张律师")
        many.tap("李律师")
        val filter = many.findViewById<EditText>(R.id.editSearch)
        // The filter matches phone digits: "139" occurs only in member 2002's number, so member
        // 2001 drops out of the list.
        filter.setText("139")
        assertEquals(listOf("李律师"), many.names())
        // Clearing the filter restores the full list before the search step.
        filter.setText("")

        // Member 3001 exists only on the server and is added after the list has loaded, so the
        // list itself never shows it; only the phone search finds it.
        StandIn.server.collections["members"]!! += mutableMapOf<String, Any?>("id" to "3001", "name" to "王律师", "phone" to "13700137000", "lawFirmId" to "1009")
        many.findViewById<View>(R.id.iftFloatingAction).performClick()
        val toSearch = shadowOf(many).nextStartedActivityForResult.intent
        val search = Robolectric.buildActivity(SearchActivity::class.java, toSearch).setup().get()
        val phone = search.findViewById<EditText>(R.id.editSearch)
        fun find(number: String) { phone.setText(number); phone.onEditorAction(EditorInfo.IME_ACTION_SEARCH); StandIn.idle(1) }
        find("13900139000")
        // An existing member's number and an unknown number give different messages, shown in
        // different views of emptyHolder: iftEmpty for the first, txtEmptyMessage for the second.
        assertEquals("该用户已经在成员列表", search.emptyHolder.containerView.findViewById<TextView>(R.id.iftEmpty).text.toString())
        find("13600136000")
        assertEquals("该用户不存在", search.emptyHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text.toString())
        find("13700137000")
        search.rows().first { it.findViewById<TextView>(R.id.txtName)?.text?.toString() == "王律师" }.findViewById<View>(R.id.txtAdd).performClick()
        // The search result goes back to the picker by hand; after that, the confirmed list holds
        // the two earlier picks plus member 3001.
        shadowOf(many).receiveResult(toSearch, Activity.RESULT_OK, shadowOf(search).resultIntent)
        StandIn.idle(1)
        assertEquals(listOf("张律师", "李律师", "王律师").sorted(), many.confirm())

        val team = arrayListOf(MemberBeanChildren("2001", "张律师", workForce = true, phone = "13800138000"), MemberBeanChildren("2002", "李律师", workForce = true))
        // The read-only screen gets the team straight from its intent, and the names appear in the
        // order of the list passed in.
        val shown = Robolectric.buildActivity(ProjectMemberNoOperationActivity::class.java, ProjectMemberNoOperationActivity.open(app, team)).setup().get()
        assertEquals(listOf("张律师", "李律师"), shown.names())
    }
}
