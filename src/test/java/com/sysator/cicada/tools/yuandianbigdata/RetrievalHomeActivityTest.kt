/*
 * Checks the big-data retrieval home opened from its tool cell. After setup, assertSearchLinks
 * checks the search links. Pausing and then resuming the same activity must add exactly one GET
 * /sysator_yuandian/token request, and a POST /statistics/function_data must also be recorded.
 */
package com.sysator.cicada.tools.yuandianbigdata

import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.special_version_bigdata.assertSearchLinks
import com.sysator.cicada.tools.finance.toolCellIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RetrievalHomeActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun tokenBuildsCaseAndRegulationSearchLinksAndIsFetchedAgainOnReturn() {
        StandIn.signIn()
        val controller = Robolectric.buildActivity(RetrievalHomeActivity::class.java, toolCellIntent("大数据")).setup()
        val home = controller.get()
        StandIn.idle(1)

        assertSearchLinks(home)

        // A lambda, so the count can be read both before and after the resume.
        val tokenCalls = { StandIn.server.requests.count { it == "GET /sysator_yuandian/token" } }
        val before = tokenCalls()
        // The same controller is paused and resumed, so the extra token request comes from the
        // resume path of the same instance.
        controller.pause().resume()
        StandIn.idle(1)
        assertEquals(before + 1, tokenCalls())
        assertTrue(StandIn.server.requests.contains("POST /statistics/function_data"))
    }
}
