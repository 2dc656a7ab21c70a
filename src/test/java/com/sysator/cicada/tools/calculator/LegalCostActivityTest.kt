/*
 * Enters a 150000 subject-matter amount into the legal cost calculator, checks the amount's live
 * Chinese wording, and expects the fee request and result for it. Unlike the other calculator
 * tests, this one clicks with performClick and drains the looper itself instead of using the tap
 * helper.
 */
package com.sysator.cicada.tools.calculator

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegalCostActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun propertyCaseFeeComesBackWithItsChineseTotal() {
        StandIn.signIn()
        val home = Robolectric.buildActivity(CalculatorHomeActivity::class.java).setup().get()
        // performClick skips the tap helper's pause and idle, so the next activity is taken
        // straight from nextStartedActivity.
        home.findViewById<View>(R.id.iftLegalCost).performClick()
        val input = Robolectric.buildActivity(LegalCostActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        val amount = input.findViewById<EditText>(R.id.editSubjectMatterValue)
        amount.setText("150000")
        assertEquals("壹拾伍万元整", input.findViewById<TextView>(R.id.txtChineseNumber).text.toString())
        input.findViewById<View>(R.id.btnCalculate).performClick()
        StandIn.idle()
        // Calculating must issue a GET to /calculators/brief_fee, and StandIn.server records that
        // request.
        assertTrue(StandIn.server.requests.contains("GET /calculators/brief_fee"))

        // 50 + 90 000 x 2.5% + 50 000 x 2% (国务院令第481号, Art. 13)
        val result = Robolectric.buildActivity(LegalCostResultActivity::class.java, shadowOf(input).nextStartedActivity).setup().get()
        StandIn.idle()
        // 50 covers the first 10000, 150000 - 10000 splits into 90000 at 2.5% = 2250 and 50000 at
        // 2% = 1000, and 50 + 2250 + 1000 = 3300.
        assertEquals("3300.00", result.findViewById<TextView>(R.id.txtTotalValue).text.toString())
        assertEquals("叁仟叁佰元整", result.findViewById<TextView>(R.id.txtTotalChineseValue).text.toString())
        assertEquals("案件受理费", result.findViewById<TextView>(R.id.txtKey1).text.toString())
    }
}
