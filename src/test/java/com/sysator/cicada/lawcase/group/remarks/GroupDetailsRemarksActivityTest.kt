/*
 * Opens the group remarks screen from a GroupBean that holds only the id g1. After one idle round
 * it checks that the group name and the visibility range come from the group stored on the server.
 */
package com.sysator.cicada.lawcase.group.remarks

import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.group.select.GroupBean
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroupDetailsRemarksActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun remarksShowTheStoredGroup() {
        val intent = GroupDetailsRemarksActivity.getInstance(RuntimeEnvironment.getApplication(), GroupBean("g1"))
        val act = Robolectric.buildActivity(GroupDetailsRemarksActivity::class.java, intent).setup().get()
        StandIn.idle(1)
        // The bean has no name, so this text can only have come from the loaded group.
        assertEquals("重点客户", act.findViewById<TextView>(R.id.tv_group_name).text.toString())
        assertEquals("律所成员可见", act.findViewById<TextView>(R.id.txtVisibleRangeValue).text.toString())
    }
}
