/*
 * Goes from the login screen to the groups tab of the project screen and deletes the only group
 * once the deletion is confirmed. Every member's cooperate flag is cleared before sign-in. Sign-in
 * goes through signInAtLoginScreen, so the account's rights are stored by the login flow rather
 * than by StandIn.signIn. The IM service is bound before MainActivity is built, and the class runs
 * with a screen height of 1600dp.
 */
package com.sysator.cicada.lawcase.group.list

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.group.signInAtLoginScreen
import com.sysator.cicada.lawcase.list.TabsFragment
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.view.TitleAndMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class GroupListFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun groupsTabListsTheGroupsAndDeletesOneAfterConfirming() {
        // Sets cooperate to false on every member row before the login flow reads them.
        StandIn.server.collections["members"]!!.forEach { it["cooperate"] = false }
        val intent = signInAtLoginScreen()
        StandIn.bindImService()
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        StandIn.idle(1)
        main.findViewById<View>(R.id.tabProject).performClick()
        StandIn.idle(1)
        val tabs = main.supportFragmentManager.fragments.first { it is TabsFragment }
        // Tab index 2 selects the groups tab, whose fragment is then looked up by the tag "分组".
        tabs.requireView().findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        StandIn.idle(1)
        val frag = tabs.childFragmentManager.findFragmentByTag("分组")!!
        val list = frag.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        val row = list.cells(R.id.txtTitle).single()
        assertEquals("重点客户", row.text(R.id.txtTitle))
        // The delete icon is asserted visible first, so a missing right fails here instead of at
        // the tap.
        row.findViewById<View>(R.id.iftDelete).also { assertEquals(View.VISIBLE, it.visibility) }.tap()
        StandIn.idle(1)
        // The confirm dialog belongs to the group fragment's child manager, not the activity's,
        // and exactly one is expected.
        val confirm = frag.childFragmentManager.fragments.filterIsInstance<TitleAndMessageDialog>().single().dialog as AlertDialog
        assertEquals("删除分组后,该分组下的项目不会删除,但不能通过该分组进行筛选.", confirm.findViewById<android.widget.TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        // Deleting the only group empties the collection, and the list falls back to its empty
        // row.
        assertEquals(0, StandIn.server.collections["project_groups"]!!.size)
        assertEquals(listOf("暂无分组"), list.cells(R.id.txtEmptyMessage).map { it.text(R.id.txtEmptyMessage) })
    }
}
