/*
 * Checks the link screen, which is opened by the open helper with "发票" as the label to link to.
 * Project p2 gets a toast because it has no files to pick. Project p1 lists its three files in
 * server order, and tapping a row updates the count in the bottom message. Pressing link returns
 * RESULT_OK with only the ticked files under RESPONSE_FILES.
 */
package com.sysator.cicada.lawcase.file.link

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinkActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    /**
     * Passes null as the third argument, and waits one idle round so the file list request has
     * answered before callers read the screen.
     */
    private fun open(projectId: String) = Robolectric.buildActivity(LinkActivity::class.java,
        LinkActivity.newIntent(RuntimeEnvironment.getApplication(), projectId, null, "发票")).setup().get().also { StandIn.idle(1) }

    @Test
    fun linkRefusesProjectWithoutFilesAndReturnsTickedFiles() {
        open("p2")
        assertEquals("该项目无文件可选择", lastToast())

        val act = open("p1")
        val rows = act.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName)
        assertEquals(listOf("起诉状.jpg", "证据一.png", "代理合同.docx"), rows.map { it.findViewById<TextView>(R.id.txtName).text.toString() })
        // Only the second row is ticked, so the count is 1 and only that file comes back in the
        // result.
        rows[1].tap()
        assertEquals("已选择：1    关联至：发票", act.findViewById<TextView>(R.id.txtBottomMessage).text.toString())
        act.findViewById<View>(R.id.txtLink).tap()
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        assertEquals(listOf("证据一.png"), shadowOf(act).resultIntent.getParcelableArrayListExtra<FileBean>(LinkActivity.RESPONSE_FILES)!!.map { it.name })
    }
}
