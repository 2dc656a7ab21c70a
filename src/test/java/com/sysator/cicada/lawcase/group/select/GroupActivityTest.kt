/*
 * Checks the group picker, opened after a login-screen sign-in with no groups preselected. The add
 * row is shown, adding a name that already exists is refused with a toast, and a new name is
 * created on the server, listed first and ticked. A search then filters the list down to one row,
 * which is ticked. Confirming returns both ticked groups under RESPONSE_CODE.
 */
package com.sysator.cicada.lawcase.group.select

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.group.signInAtLoginScreen
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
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
class GroupActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInAtLoginScreen()
    }

    @Test
    fun pickerCreatesAGroupInlineAndReturnsTheTickedOnes() {
        // An empty list means no group starts ticked.
        val act = Robolectric.buildActivity(GroupActivity::class.java, GroupActivity.newIntent(RuntimeEnvironment.getApplication(), arrayListOf())).setup().get()
        StandIn.idle(1)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.addLayout).visibility)
        val label = act.findViewById<EditText>(R.id.editLabel)
        label.setText("重点客户")
        act.findViewById<View>(R.id.txtAdd).performClick()
        StandIn.idle(1)
        assertEquals("请勿添加重复的分组内容", lastToast())
        label.setText("劳动争议")
        act.findViewById<View>(R.id.txtAdd).performClick()
        StandIn.idle(1)
        val list = act.findViewById<RecyclerView>(R.id.recyclerView)
        // The new group is listed first and is ticked as soon as it is added; the existing group
        // is not.
        assertEquals(listOf("劳动争议" to true, "重点客户" to false),
            list.cells(R.id.txtName).map { it.text(R.id.txtName) to it.findViewById<View>(R.id.iftCheckBox).isActivated })
        // The search leaves only the existing group visible, yet both groups come back, so the new
        // group's tick survives while it is hidden.
        act.findViewById<EditText>(R.id.editSearch).setText("重点")
        list.cells(R.id.txtName).single().performClick()
        act.findViewById<View>(R.id.iftActionRight).tap()
        assertEquals(setOf("劳动争议", "重点客户"),
            shadowOf(act).resultIntent.getParcelableArrayListExtra<GroupBean>(GroupActivity.RESPONSE_CODE)!!.map { it.name }.toSet())
        // On the server the new group is appended after the existing one, although the picker
        // lists it first.
        assertEquals(listOf("重点客户", "劳动争议"), StandIn.server.collections["project_groups"]!!.map { it["label_name"] })
    }
}
