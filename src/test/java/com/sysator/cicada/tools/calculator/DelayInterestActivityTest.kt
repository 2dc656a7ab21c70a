/*
 * Fills in the delay-interest calculator and checks both its validation and an LPR-based result.
 * The test enters amounts and dates, is refused while the normally performed amount exceeds the
 * debt, then switches the rate type to LPR and calculates. The result screen is read for the
 * total, the day count, the per-period breakdown and the first expanded period.
 */
package com.sysator.cicada.tools.calculator

import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DelayInterestActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Focusing before setting text makes each entry arrive in a focused field, as typing would.
     */
    private fun EditText.enter(s: String) { requestFocus(); setText(s) }

    @Test
    fun lprInterestIsWorkedOutPerPeriod() {
        StandIn.signIn()
        val input = fromHome<DelayInterestActivity>(R.id.iftDelayInPerformance)
        val debt = input.findViewById<EditText>(R.id.editDebtValue)
        val normal = input.findViewById<EditText>(R.id.editNormallyValue)
        val rate = input.findViewById<EditText>(R.id.editValue)
        // The trailing debt.requestFocus moves focus off the rate field, the way a user leaving
        // that field would.
        debt.enter("100000"); normal.enter("150000"); rate.enter("0.05"); debt.requestFocus()
        // Amounts alone are not enough; the button turns enabled only once both dates are set.
        assertFalse(input.findViewById<android.view.View>(R.id.btnCalculate).isEnabled)
        tap(input.findViewById(R.id.txtStartTimeKey)); input.confirmDate(2010, 1, 1)
        tap(input.findViewById(R.id.txtEndTimeKey)); input.confirmDate(2024, 12, 31)
        assertTrue(input.findViewById<android.view.View>(R.id.btnCalculate).isEnabled)
        tap(input.findViewById(R.id.btnCalculate))
        // 150000 performed against a 100000 debt is refused, and the value is then lowered to
        // 20000.
        assertEquals("正常履行金额应小于金钱债务额", toast())
        normal.enter("20000"); debt.requestFocus()

        // LPR: the start moves to its first publication; the multiple defaults to 1.
        tap(input.findViewById(R.id.txtInterestKey)); input.pick("贷款市场报价利率")
        assertEquals("贷款市场报价利率发布于2013年10月28日", toast())
        // The start date moves from 2010.01.01 up to 2013.10.28, the end date stays, and the rate
        // field now holds a multiple of 1.
        assertEquals(listOf("2013.10.28", "2024.12.31", "1"), listOf(R.id.txtStartTimeValue, R.id.txtEndTimeValue).map { input.text(it) } + rate.text.toString())
        tap(input.findViewById(R.id.txtStartTimeKey)); input.confirmDate(2020, 1, 1)
        tap(input.findViewById(R.id.btnCalculate))

        // 80 000 owed for 1826 days: LPR periods 14 914.00 + 80 000 x 1.75‱ x 1826 = 25 564.00
        val result = next<DelayInterestResultActivity>(input)
        // The amount owed is 100000 - 20000 = 80000, and the total is 14914.00 + 25564.00 =
        // 40478.00.
        assertEquals(listOf("40478.00", "1826天", "¥80000.00"), listOf(R.id.txtTotalValue, R.id.txtValue1, R.id.txtValue2).map { result.text(it) })
        assertTrue(result.text(R.id.txtNormal).endsWith("¥14914.00") && result.text(R.id.txtOtherwise).endsWith("¥25564.00"))
        tap(result.findViewById(R.id.iftMore))
        assertEquals("2020-01-01至2020-02-20（50天）", result.text(R.id.txtTime))
        // The first period is worked out on a 360-day year: 80000 x 4.15% x 50 / 360 = 461.11.
        assertEquals("利率：4.15%\n利息：461.11元", result.text(R.id.txtInterest))
    }
}
