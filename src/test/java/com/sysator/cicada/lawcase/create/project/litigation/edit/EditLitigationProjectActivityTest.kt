/*
 * Checks the litigation edit screen for project c61, reached through openProjectEdit. The single
 * opposing-party field shows the stored party. A changed party is saved into opposite_infos as a
 * one-item list, and the project name stays as it was. setUp starts StandIn and then calls
 * signInLegacyFirm.
 */
package com.sysator.cicada.lawcase.create.project.litigation.edit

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
class EditLitigationProjectActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun settingsTabEditsTheOpposingPartyAndTheServerKeepsIt() {
        val edit = openProjectEdit(EditLitigationProjectActivity::class.java, "c61", "示例贸易诉某物流公司运输合同纠纷")
        // single() also asserts that the project has exactly one opposing-party row.
        val party = edit.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editOtherPartyValue).single().findViewById<EditText>(R.id.editOtherPartyValue)
        assertEquals("某物流有限公司", party.text.toString())
        // The field loses focus before save is tapped.
        party.requestFocus()
        party.setText("某物流集团有限公司")
        party.clearFocus()
        edit.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        val stored = StandIn.server.collections["chat_projects"]!!.first { it["project_id"] == "c61" }
        // The unchanged name is checked too, showing the save leaves fields that were not edited
        // alone.
        assertEquals(listOf(listOf("某物流集团有限公司"), "示例贸易诉某物流公司运输合同纠纷"), listOf(stored["opposite_infos"], stored["name"]))
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }
}
