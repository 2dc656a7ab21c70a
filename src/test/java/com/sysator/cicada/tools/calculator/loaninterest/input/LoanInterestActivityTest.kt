/*
 * Picks a commercial home loan at the latest LPR, enters an amount and checks the equal-principal
 * repayment figures the result screen shows. The loan type and rate are chosen from bottom sheets,
 * and the amount is typed into the commercial-amount panel.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.calculator.fromHome
import com.sysator.cicada.tools.calculator.loaninterest.output.LoanInterestResultActivity
import com.sysator.cicada.tools.calculator.next
import com.sysator.cicada.tools.calculator.pick
import com.sysator.cicada.tools.calculator.tap
import com.sysator.cicada.tools.calculator.text
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoanInterestActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun commercialLoanAtTheLatestLprIsRepaidInEqualPrincipal() {
        StandIn.signIn()
        val input = fromHome<LoanInterestActivity>(R.id.iftLoanInterest)
        // Each panel is a shared layout, so every field is reached through its panel's view first
        // and then by the shared inner id.
        val panel = { id: Int -> input.findViewById<View>(id) }
        tap(panel(R.id.panelLoanType).findViewById(R.id.txtKey)); input.pick("房贷-商业贷款")
        tap(panel(R.id.panelCommercialRate).findViewById(R.id.txtKey)); input.pick("最新贷款市场报价利率")
        val amount = panel(R.id.panelCommercialAmount).findViewById<EditText>(R.id.editValue)
        // Entering 100 yields 1000000.00 on the result screen, so the field is read in units of
        // ten thousand. Focus then moves to the base-point field, away from the amount.
        amount.requestFocus(); amount.setText("100"); panel(R.id.panelCommercialBasePoint).findViewById<EditText>(R.id.editValue).requestFocus()
        tap(panel(R.id.btnCalculate))
        // 1 000 000 over 360 months at the 5-year LPR 3.5%: interest 1e6 x 0.035/12 x 361/2
        val result = next<LoanInterestResultActivity>(input)
        // Total repaid is 1000000 principal + 526458.33 interest = 1526458.33.
        assertEquals("1526458.33", result.text(R.id.txtTotalValue))
        assertEquals(listOf("房贷-商业贷款", "30年", "1000000.00元", "3.50%", "等额本金"),
            listOf(R.id.txtValue9, R.id.txtValue10, R.id.txtValue11, R.id.txtValue12, R.id.txtValue13).map { result.text(it) })
        // First month: 1000000 / 360 = 2777.78 principal + 1000000 x 3.5% / 12 = 2916.67 interest,
        // giving 5694.44. Each month it falls by 2777.78 x 3.5% / 12 = 8.10.
        assertEquals(listOf("¥1000000.00", "360", "¥526458.33", "¥5694.44", "¥8.10"), listOf(R.id.txtValue1, R.id.txtValue2, R.id.txtValue3, R.id.txtValue4, R.id.txtValue5).map { result.text(it) })
    }
}
