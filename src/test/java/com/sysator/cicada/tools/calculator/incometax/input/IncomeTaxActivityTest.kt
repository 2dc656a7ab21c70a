/*
 * Runs the monthly salary-tax calculator both ways. Forward, a 20000 income with 2000 social
 * security is checked against the bracket figures on the result screen. Reverse, the second tab
 * starts from the after-tax amount that forward run produced and must come back to the 20000
 * income. Each direction opens a fresh calculator from the home screen.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.calculator.fromHome
import com.sysator.cicada.tools.calculator.incometax.output.IncomeTaxResultActivity
import com.sysator.cicada.tools.calculator.next
import com.sysator.cicada.tools.calculator.tap
import com.sysator.cicada.tools.calculator.text
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class IncomeTaxActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun monthlySalaryTaxFollowsTheBrackets() {
        StandIn.signIn()
        val input = fromHome<IncomeTaxActivity>(R.id.iftIncomeTax)
        val income = input.findViewById<android.view.View>(R.id.editIncome).findViewById<EditText>(R.id.editValue)
        val social = input.findViewById<android.view.View>(R.id.editSocialSecurity).findViewById<EditText>(R.id.editValue)
        // Focus moves from field to field while entering values, and ends back on the income
        // field, away from social security.
        income.requestFocus(); income.setText("20000"); social.requestFocus(); social.setText("2000"); income.requestFocus()
        tap(input.findViewById(R.id.btnCalculate))
        // 20 000 - 5 000 - 2 000 = 13 000 taxable at 20% less 1 410 = 1 190 tax
        val result = next<IncomeTaxResultActivity>(input)
        // The after-tax total is 20000 - 2000 - 1190 = 16810.00.
        assertEquals("16810.00", result.text(R.id.txtTotalValue))
        assertEquals(listOf("工资、薪金所得(月薪)", "正算税后", "20000元", "2000元"), listOf(R.id.txtValue9, R.id.txtValue10, R.id.txtValue11, R.id.txtValue12).map { result.text(it) })
        // The rows show the 20% rate, the 13000 taxable amount, the 1410 quick deduction and the
        // 1190 tax.
        assertEquals(listOf("20%", "¥13000.00", "¥1410.00", "¥1190.00"), listOf(R.id.txtValue1, R.id.txtValue2, R.id.txtValue3, R.id.txtValue4).map { result.text(it) })

        // Reverse: 16 810 after tax with 2 000 social security comes from 20 000 before tax.
        val again = fromHome<IncomeTaxActivity>(R.id.iftIncomeTax)
        // Tab index 1 switches the screen to reverse mode, where the income field takes the
        // after-tax amount.
        again.findViewById<TabLayout>(R.id.switchTabLayout).getTabAt(1)!!.select()
        val net = again.findViewById<android.view.View>(R.id.editIncome).findViewById<EditText>(R.id.editValue)
        val social2 = again.findViewById<android.view.View>(R.id.editSocialSecurity).findViewById<EditText>(R.id.editValue)
        net.requestFocus(); net.setText("16810"); social2.requestFocus(); social2.setText("2000"); net.requestFocus()
        tap(again.findViewById(R.id.btnCalculate))
        val gross = next<IncomeTaxResultActivity>(again)
        // The reverse result must recover the forward run's 20000.00 income and be labelled as a
        // reverse calculation.
        assertEquals(listOf("税前收入", "20000.00", "反推税前"), listOf(R.id.txtCalResult, R.id.txtTotalValue, R.id.txtValue10).map { gross.text(it) })
    }
}
