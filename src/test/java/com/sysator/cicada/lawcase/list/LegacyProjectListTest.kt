/*
 * Checks the project tab as seen by a firm whose first member has cooperate set to false: the full
 * list, the starred and collaborative tabs, starring from a swipe action, the filter popup and
 * search. openProjectTab clears that flag, signs in, opens MainActivity, clicks the project tab
 * and returns the TabsFragment. list and shown then read the titles rendered in one named child
 * tab. The tests change the shared member record, so tearDown sets cooperate back to true. The
 * h1600dp qualifier gives a tall screen so the RecyclerViews have room to lay out the rows being
 * asserted.
 */
package com.sysator.cicada.lawcase.list

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.list.search.SearchActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.lastToast
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.texts
import androidx.recyclerview.widget.RecyclerView
import org.junit.After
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

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class LegacyProjectListTest {

    /**
     * A getter rather than a stored value, so each use reads the members collection as it stands
     * after StandIn.start(). Index 0 is the member whose cooperate flag these tests toggle.
     */
    private val member get() = StandIn.server.collections["members"]!![0]

    @Before
    fun setUp() {
        StandIn.start()
    }

    @After
    fun tearDown() {
        // Puts back the cooperate flag that openProjectTab sets to false.
        member["cooperate"] = true
    }

    private fun openProjectTab(): Pair<MainActivity, Fragment> {
        // Set before openMainAfterSignIn, so the sign-in already sees the member with cooperate
        // false.
        member["cooperate"] = false
        val main = openMainAfterSignIn()
        main.findViewById<View>(R.id.tabProject).performClick()
        StandIn.idle(1)
        // Picks the first attached fragment that is a TabsFragment; first throws, and fails the
        // test, if none is attached.
        return main to main.supportFragmentManager.fragments.first { it is TabsFragment }
    }

    /**
     * Child tab fragments are found by tag, such as "全部". The !! fails the test if that tab's
     * fragment was never added.
     */
    private fun Fragment.list(tab: String) = childFragmentManager.findFragmentByTag(tab)!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Collects the text of every view with the given id across the bound rows, flattened in row
     * order. Passing R.id.txtEmptyMessage reads the empty-state row instead of titles.
     */
    private fun RecyclerView.shown(id: Int = R.id.txtTitle) = cells(id).flatMap { it.texts(id) }

    @Test
    fun legacyFirmGetsTheLegacyProjectTabWithItsProjects() {
        val (_, tabs) = openProjectTab()
        assertEquals(listOf("王某诉李某买卖合同纠纷", "某科技公司常年法律顾问"), tabs.list("全部").shown())
    }

    @Test
    fun otherTabsShowStarredAndCollaborative() {
        val (_, tabs) = openProjectTab()
        // Selects a tab by index, then idles so the child list can load. Going by the assertions,
        // index 1 is the starred tab and index 3 the collaborative one.
        val select = { i: Int -> tabs.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(i)!!.select(); StandIn.idle(1) }
        select(1)
        assertEquals(listOf("某科技公司常年法律顾问"), tabs.list("关注").shown())
        select(3)
        assertEquals(listOf("暂无合作项目"), tabs.list("合作").shown(R.id.txtEmptyMessage))
    }

    @Test
    fun swipeActionStarsAndUnstarsAProject() {
        val (_, tabs) = openProjectTab()
        // A lambda, so each call looks up row 0's star view again after the list has rebound.
        val star = { tabs.list("全部").cells(R.id.txtTitle)[0].findViewById<TextView>(R.id.iftStar) }
        // The server-side record of p1, checked after each tap to see is_favorite go true and then
        // false.
        val p1 = StandIn.server.collections["law_cases"]!!.first { it["id"] == "p1" }
        star().tap()
        StandIn.idle(1)
        assertEquals("项目关注成功", lastToast())
        assertEquals(true, p1["is_favorite"])
        // After starring, the swipe action's label ends with a newline followed by the unstar
        // word.
        assertTrue(star().text.endsWith("\n取消"))
        star().tap()
        StandIn.idle(1)
        assertEquals("项目已取消关注", lastToast())
        assertEquals(false, p1["is_favorite"])
    }

    @Test
    fun filterPopupNarrowsTheList() {
        val (main, tabs) = openProjectTab()
        main.findViewById<View>(R.id.iftActionFirst).performClick()
        StandIn.idle(1)
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        // The popup content is never measured by a real window here, so the test measures and lays
        // it out by hand at 1000 by 2000 px. Without this, its filter RecyclerView has no size and
        // binds no rows for cells to find.
        pop.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        pop.layout(0, 0, 1000, 2000)
        // The filter rows are TextViews themselves and are matched by their text.
        pop.findViewById<RecyclerView>(R.id.recyclerViewFilter).cells().first { (it as? TextView)?.text == "进行中" }.tap()
        pop.findViewById<View>(R.id.txtEnsure).performClick()
        StandIn.idle(1)
        assertEquals(listOf("王某诉李某买卖合同纠纷"), tabs.list("全部").shown())
    }

    @Test
    fun searchFindsMatchingProjectsOrShowsItsEmptyState() {
        val (main, _) = openProjectTab()
        main.findViewById<View>(R.id.iftSearch).performClick()
        // The search icon starts SearchActivity, and building it from the recorded intent is what
        // runs it.
        val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val tabs = search.supportFragmentManager.findFragmentById(R.id.fragmentTabs)!!
        // Sets the key and fires IME_ACTION_SEARCH, as the keyboard's search key would, then idles
        // so the query result is bound.
        val find = { key: String -> search.findViewById<EditText>(R.id.editSearch).apply { setText(key) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH); StandIn.idle(1) }
        find("顾问")
        assertEquals(listOf("某科技公司常年法律顾问"), tabs.list("全部").shown())
        find("不存在的项目")
        // A key that matches no project shows the empty-state row in place of titles.
        assertEquals(listOf("暂无相关项目"), tabs.list("全部").shown(R.id.txtEmptyMessage))
    }
}
