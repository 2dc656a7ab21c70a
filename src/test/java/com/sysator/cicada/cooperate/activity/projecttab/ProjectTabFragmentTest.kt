/*
 * Tests the Projects tab of the main screen for the cooperate account. openProjectTab signs in and
 * registers the two services the screens bind, so that bindService hands back their binders. It
 * then builds MainActivity through its own intent factory and returns it with the single
 * ProjectTabFragment. listTexts reads whichever ProjectListFragment in the tab's pager is resumed,
 * so after each page change it reflects the visible status list. The test switches status pages,
 * checks the filtered list and the empty state, then follows the search button into
 * ProjectSearchActivity.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListFragment
import com.sysator.cicada.cooperate.activity.projectsearch.ProjectSearchActivity
import com.sysator.cicada.im_websocket.service.JWebSocketClientService
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.task.upload.OptionsUploadService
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
import org.robolectric.annotation.Config


/** Signs the seeded (cooperate) account in and opens the main screen on its Projects tab. */
fun openProjectTab(): Pair<MainActivity, ProjectTabFragment> {
    StandIn.signIn()
    // The bindings are registered on this application's shadow, which is what the screens'
    // bindService calls go through.
    val app = RuntimeEnvironment.getApplication()
    // The screens bind these services and cast the binder they get.
    listOf(JWebSocketClientService::class.java to JWebSocketClientService().onBind(null),
        OptionsUploadService::class.java to OptionsUploadService().onBind(Intent())).forEach { (c, b) ->
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, c), ComponentName(app, c), b)
    }
    val main = Robolectric.buildActivity(MainActivity::class.java,
        MainActivity.getIntent(RuntimeEnvironment.getApplication(), 2)).setup().get()
    // Lets the first loads finish before the fragments are inspected.
    StandIn.idle(1)
    // single fails if the tab fragment is missing or present more than once.
    return main to main.supportFragmentManager.fragments.filterIsInstance<ProjectTabFragment>().single()
}

/**
 * single with isResumed picks the list on the current page; it fails if the pager holds no resumed
 * list or several of them.
 */
fun Fragment.listTexts() = childFragmentManager.fragments.filterIsInstance<ProjectListFragment>()
    .single { it.isResumed }.requireView().texts()

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectTabFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun statusTabsFilterTheListWithEmptyStateAndSearchFindsByName() {
        val (main, tab) = openProjectTab()
        assertTrue(SessionProvider.get().isCooperateVersion)
        val all = tab.listTexts()
        assertTrue(all.containsAll(listOf("张三合同纠纷案", "李四劳动争议", "示例公司常年顾问")))

        val pager = tab.requireView().findViewById<ViewPager>(R.id.projectFragmentContainer)
        // Page 3 keeps the first project and drops the second, so its status filter is applied.
        pager.currentItem = 3
        StandIn.idle(1)
        assertTrue("张三合同纠纷案" in tab.listTexts())
        assertTrue("李四劳动争议" !in tab.listTexts())

        pager.currentItem = 2
        StandIn.idle(1)
        // Page 2 has no matching project and shows the empty-state text instead of rows.
        assertTrue("没有找到相关项目哦！" in tab.listTexts())

        main.findViewById<View>(R.id.iftSearch).performClick()
        // Robolectric records the start instead of launching it, so the search screen is built
        // from that intent.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProjectSearchActivity::class.java.name, intent.component!!.className)
        val search = Robolectric.buildActivity(ProjectSearchActivity::class.java, intent).setup().get()
        StandIn.idle(1)
        // Typing alone triggers the search, with no submit clicked, and the idle lets the query
        // finish.
        search.findViewById<EditText>(R.id.editSearch).setText("顾问")
        StandIn.idle(1)
        val found = search.findViewById<View>(R.id.contentContainer).texts()
        assertTrue("示例公司常年顾问" in found)
        assertTrue("张三合同纠纷案" !in found)
    }
}
