/*
 * Tests a project's file tab: the root listing, folder creation through the add popup and
 * SimpleInputDialog, and search in FileSearchActivity. Each new folder is checked in the
 * project_files collection of StandIn.server, and for the root also in the refreshed list. A
 * folder made while another folder is open records that folder's id as its pid. Search is expected
 * to reach files that the root listing hides.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.file

import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.tapText
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectFileFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun filesTabListsTheRootMakesAFolderAndSearchFindsNestedFiles() {
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 5
        StandIn.idle(1)
        val files = detail.supportFragmentManager.fragments.filterIsInstance<ProjectFileFragment>().single()
        // A lambda, so every call reads the list's texts afresh after it reloads.
        val list = { files.requireView().findViewById<View>(R.id.rvFileList).texts() }
        // 借条照片.jpg lives below the root, so it must be absent here and found later by search.
        assertTrue(list().toString(), list().containsAll(listOf("证据材料", "起诉状.pdf")) && "借条照片.jpg" !in list())

        val buttons = files.requireView().findViewById<View>(R.id.btnContainer)
        // Each folder is made by tapping 新增, choosing 新建文件夹 in the popup, typing the name into
        // SimpleInputDialog and saving.
        fun makeFolder(name: String) {
            buttons.tapText("新增")
            StandIn.idle(1)
            tapPopupItem("新建文件夹")
            val input = files.childFragmentManager.findFragmentByTag("SimpleInputDialog") as DialogFragment
            input.dialog!!.findViewById<EditText>(R.id.etContent).setText(name)
            input.dialog!!.findViewById<View>(R.id.ifBtnSave).performClick()
            StandIn.idle(1)
        }
        makeFolder("庭审笔录")
        assertTrue(StandIn.server.collections.getValue("project_files").any { it["name"] == "庭审笔录" && it["isFolder"] == true })
        assertTrue(list().toString(), "庭审笔录" in list())

        // a folder made after opening 证据材料 is stored inside it
        files.requireView().findViewById<View>(R.id.rvFileList).tapText("证据材料")
        StandIn.idle(1)
        makeFolder("质证意见")
        // 6101 is the pid expected while 证据材料 is the open folder.
        assertTrue(StandIn.server.collections.getValue("project_files").any { it["name"] == "质证意见" && it["pid"] == "6101" })

        Thread.sleep(600)
        buttons.tapText("搜索")
        // The search button starts FileSearchActivity for a result, and replaying its intent
        // builds the search screen.
        val search = Robolectric.buildActivity(FileSearchActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        search.findViewById<EditText>(R.id.editSearch).setText("借条")
        Thread.sleep(1500) // the search waits for a one-second pause in typing (real time)
        StandIn.idle(1)
        val found = search.findViewById<View>(R.id.rvSearchResult).texts()
        assertEquals(found.toString(), true, "借条照片.jpg" in found && "起诉状.pdf" !in found)
    }
}
