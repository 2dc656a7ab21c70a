/*
 * Opens the auto-number picker for firm 1001 and checks three things: its input hint, the number
 * rules it lists, and what it hands back on ✓. The list is read through cells(), which lays out
 * every row before its text is read.
 */
package com.sysator.cicada.tools.finance.autonumber

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChoiceAutoNumberActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun offersTheFirmNumberRulesAndReturnsTheChosenOne() {
        val activity = Robolectric.buildActivity(ChoiceAutoNumberActivity::class.java,
            ChoiceAutoNumberActivity.newInstance(RuntimeEnvironment.getApplication(), "", "1001", null, "合同编号")).setup().get()
        StandIn.idle()
        assertEquals("未选择或输入将自动生成编号", activity.findViewById<EditText>(R.id.editInputNumber).hint.toString())
        // The firm has exactly one rule here, so the list holds exactly one row.
        assertEquals(listOf("HT-2024-{序号}"), activity.findViewById<RecyclerView>(R.id.rvAutoNumberList).cells(R.id.txtAutoNumber).map { it.text(R.id.txtAutoNumber) })
        // No row is tapped before the ✓, yet the result carries rule an1, so the one listed rule
        // comes back without being picked.
        activity.findViewById<View>(R.id.iftActionRight).tap()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Every extra key is read as a CaseNumberInfo, and single() requires exactly one. This way
        // the test does not depend on the key's name.
        val picked = shadowOf(activity).resultIntent.extras!!.keySet().map { shadowOf(activity).resultIntent.getParcelableExtra<CaseNumberInfo>(it)!! }.single()
        assertEquals("an1 HT-2024-{序号}", "${picked.id} ${picked.content}")
    }
}
