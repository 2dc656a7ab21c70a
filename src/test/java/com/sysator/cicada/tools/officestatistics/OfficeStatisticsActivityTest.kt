/*
 * Checks the office statistics screen against data on the StandIn server. The first opening shows
 * task time, completion, delay and a contract count of zero, with no data on the income line
 * chart. After three contracts are added, a second opening counts only the two dated today. Each
 * call to open builds a fresh activity and idles, so the figures are fetched again.
 */
package com.sysator.cicada.tools.officestatistics

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.calculator.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class OfficeStatisticsActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private fun open() = Robolectric.buildActivity(OfficeStatisticsActivity::class.java,
        OfficeStatisticsActivity.buildIntent(RuntimeEnvironment.getApplication())).setup().get().also { StandIn.idle() }

    @Test
    fun figuresMemberHoursAndIncomeTrend() {
        StandIn.signIn()
        val first = open()
        // 4 tasks, 2 done, 1 delayed, 16 200 s logged
        assertEquals(listOf("4小时30分钟", "50.0%", "25%", "0"), listOf(R.id.textValueTotalTime, R.id.textValuePercentComplete,
            R.id.textTaskDelayValue, R.id.totalContractCountValue).map { first.text(it) })
        assertEquals(2, first.findViewById<BarChart>(R.id.chart).data.dataSets[0].entries.size)
        assertNull(first.findViewById<LineChart>(R.id.lineChart).data)

        val today = LocalDate.now().toString()
        // The old-dated contract lies outside the current period, so only the two dated today are
        // counted.
        StandIn.server.collections["firm_contracts"]!!.addAll(listOf(
            mutableMapOf("date" to today, "money" to 100000, "received" to 60000),
            mutableMapOf("date" to today, "money" to 50000, "received" to 40000),
            mutableMapOf("date" to "2000-01-01", "money" to 90000, "received" to 0)))
        val second = open()
        // Worked numbers: 100000 + 50000 = 150000.00 in total. (100000 − 60000) + (50000 − 40000)
        // = 50000.00 is still to be received.
        assertEquals(listOf("2", "150000.00", "50000.00"), listOf(R.id.totalContractCountValue, R.id.totalContractAmountValue, R.id.waitCheckCashValue).map { second.text(it) })
        // Both counted contracts share one date, so the trend line holds one point.
        assertEquals(1, second.findViewById<LineChart>(R.id.lineChart).data.dataSets[0].entries.size)
    }
}
