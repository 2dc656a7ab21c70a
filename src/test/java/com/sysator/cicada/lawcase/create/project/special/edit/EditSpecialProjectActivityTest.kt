/*
 * Checks the special-project edit screen for project c62, reached through openProjectEdit. The
 * name field shows the stored name. A new name typed with spaces around it is saved trimmed, and
 * the chat_projects record keeps org_ids of o1. setUp starts StandIn and then calls
 * signInLegacyFirm.
 */
package com.sysator.cicada.lawcase.create.project.special.edit

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.project.openProjectEdit
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class EditSpecialProjectActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun settingsTabEditsTheSpecialProjectAndTheServerKeepsIt() {
        val edit = openProjectEdit(EditSpecialProjectActivity::class.java, "c62", "示例贸易股权收购尽职调查")
        val name = edit.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editProjectNameValue)[0].findViewById<EditText>(R.id.editProjectNameValue)
        assertEquals("示例贸易股权收购尽职调查", name.text.toString())
        // The edit sits between requestFocus and clearFocus, so the field loses focus before save.
        name.requestFocus()
        name.setText(" 示例贸易股权收购法律尽职调查 ")
        name.clearFocus()
        edit.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        val stored = StandIn.server.collections["chat_projects"]!!.first { it["project_id"] == "c62" }
        // The stored name has lost the spaces typed around it.
        assertEquals(listOf("示例贸易股权收购法律尽职调查", listOf("o1")), listOf(stored["name"], stored["org_ids"]))
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }
}
