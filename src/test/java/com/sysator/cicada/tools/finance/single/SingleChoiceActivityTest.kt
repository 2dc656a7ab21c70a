/*
 * Opens the single-choice list the way an expense detail row would, passing current type id 81 and
 * position 1. It checks that the list shows the firm's two expense types and that only the current
 * one is marked. Tapping the other row must set RESULT_OK and return that type as a SingleItemBean
 * under single_choice, together with click_position.
 */
package com.sysator.cicada.tools.finance.single

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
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
class SingleChoiceActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun expenseTypePickerListsTheFirmsTypesMarksTheCurrentOneAndReturnsTheTappedOne() {
        // As an expense detail row (the second) opens it, with its current type.
        val intent = SingleChoiceActivity.getIntent(RuntimeEnvironment.getApplication(), "支出类型", "支出类型", "81", 1)
        val activity = Robolectric.buildActivity(SingleChoiceActivity::class.java, intent).setup().get()
        StandIn.idle()
        // Rows are the cells that hold txtName, read in list order.
        val rows = activity.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName)
        assertEquals(listOf("交通费", "住宿费"), rows.map { it.text(R.id.txtName) })
        // Only the first row, 交通费, shows iftCheckBox, which ties id 81 to that row; 住宿费 has its
        // box set to GONE, not INVISIBLE.
        assertEquals(listOf(View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.iftCheckBox).visibility })

        // The tap sets the result at once; no StandIn.idle is needed before it is read.
        rows[1].tap()
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        // The tapped row's index and the position passed in at launch are both 1, so this
        // assertion does not tell apart which of the two click_position carries.
        assertEquals("82 住宿费 1", result.resultIntent.let { "${it.getParcelableExtra<SingleItemBean>("single_choice")!!.id} ${it.getParcelableExtra<SingleItemBean>("single_choice")!!.name} ${it.getIntExtra("click_position", -1)}" })
    }
}
