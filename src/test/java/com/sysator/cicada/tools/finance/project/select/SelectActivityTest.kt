/*
 * Checks that the project picker lists the firm's projects and hands its search action to
 * SearchActivity for a result. It then checks that the picker forwards the project chosen there as
 * its own result. Robolectric does not run the started activity by itself. The test therefore
 * builds SearchActivity from the captured intent, and later feeds that activity's result code and
 * result intent back into the picker with receiveResult.
 */
package com.sysator.cicada.tools.finance.project.select

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.text
import com.sysator.cicada.tools.finance.project.search.SearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun pickerSearchesProjectsAndReturnsTheOneTappedInSearch() {
        val select = Robolectric.buildActivity(SelectActivity::class.java, SelectActivity.open(RuntimeEnvironment.getApplication())).setup().get()
        StandIn.idle()
        // Reads each row's txtTitle in list order. Both the picker and the search screen use that
        // id, so one helper serves both lists.
        fun titles(list: RecyclerView) = list.cells(R.id.txtTitle).map { it.text(R.id.txtTitle) }
        assertEquals(listOf("张三合同纠纷案", "李四劳动争议", "示例公司常年顾问"), titles(select.findViewById(R.id.recyclerView)))

        // The right-hand sub action opens search. nextStartedActivityForResult then holds that
        // request; if nothing was started it is null and the next line throws.
        select.findViewById<View>(R.id.iftActionRightSub).performClick()
        val request = shadowOf(select).nextStartedActivityForResult
        assertEquals(SearchActivity::class.java.name, request.intent.component!!.className)
        val search = Robolectric.buildActivity(SearchActivity::class.java, request.intent).setup().get()
        StandIn.idle()
        // The query is sent by firing the keyboard's search action on the field after setting its
        // text.
        search.findViewById<EditText>(R.id.editSearch).run { setText("劳动"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        StandIn.idle()
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(listOf("李四劳动争议"), titles(found))
        // Tapping the single hit is what finishes the search screen and sets its result.
        found.cells(R.id.txtTitle).single().performClick()
        assertTrue(search.isFinishing)

        // The picker receives the search screen's result code and intent as though the system
        // returned them. It must then finish itself, passing on a ProjectBean under the project
        // extra; 5002 is the id of the 李四劳动争议 row found above.
        shadowOf(select).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertTrue(select.isFinishing)
        assertEquals("5002", shadowOf(select).resultIntent.getParcelableExtra<ProjectBean>("project")!!.id)
    }
}
