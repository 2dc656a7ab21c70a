/*
 * Checks the penalty-sum calculator at the LPR rate type. A start date before the allowed range is
 * refused with a toast, and a valid 2020 to 2024 span then yields the total, the day count and the
 * echoed inputs on the result screen. The rate type is picked before any amount, so the range
 * check applies to the dates chosen after it.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.calculator.confirmDate
import com.sysator.cicada.tools.calculator.fromHome
import com.sysator.cicada.tools.calculator.next
import com.sysator.cicada.tools.calculator.penalsum.output.PenalSumResultActivity
import com.sysator.cicada.tools.calculator.pick
import com.sysator.cicada.tools.calculator.tap
import com.sysator.cicada.tools.calculator.text
import com.sysator.cicada.tools.calculator.toast
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PenalSumInputActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun lprPenaltyStartsNoEarlierThanTheFirstLpr() {
        StandIn.signIn()
        val input = fromHome<PenalSumInputActivity>(R.id.iftPenalSum)
        val panel = { id: Int -> input.findViewById<View>(id) }
        val amount = panel(R.id.panelSubject).findViewById<EditText>(R.id.editValue)
        val times = panel(R.id.panelRateValue).findViewById<EditText>(R.id.editValue)
        tap(panel(R.id.panelRateType).findViewById(R.id.txtKey)); input.pick("贷款市场报价利率")
        // The amount and the multiple are entered with focus moving between the fields, ending
        // back on the amount.
        amount.requestFocus(); amount.setText("100000"); times.requestFocus(); times.setText("1"); amount.requestFocus()
        tap(panel(R.id.panelStartTime).findViewById(R.id.txtKey)); input.confirmDate(2010, 1, 1)
        // 2010.01.01 is refused once the LPR type is chosen, and the start date has to be picked
        // again.
        assertEquals("超出时间范围", toast())
        tap(panel(R.id.panelStartTime).findViewById(R.id.txtKey)); input.confirmDate(2020, 1, 1)
        tap(panel(R.id.panelEndTime).findViewById(R.id.txtKey)); input.confirmDate(2024, 12, 31)
        tap(panel(R.id.btnCalculate))
        // 100 000 x 1 x each LPR period's rate x days / 360 from 2020.01.01 to 2024.12.31
        val result = next<PenalSumResultActivity>(input)
        // 2020.01.01 to 2024.12.31 spans 366 + 365 + 365 + 365 + 366 = 1827 calendar dates,
        // counted as a difference of 1826 days.
        assertEquals(listOf("18642.50", "1826"), listOf(R.id.txtTotalValue, R.id.txtValue1).map { result.text(it) })
        assertEquals(listOf("100000元", "贷款市场报价利率", "1", "2020.01.01", "2024.12.31"),
            listOf(R.id.txtValue9, R.id.txtValue10, R.id.txtValue11, R.id.txtValue12, R.id.txtValue13).map { result.text(it) })
    }
}
