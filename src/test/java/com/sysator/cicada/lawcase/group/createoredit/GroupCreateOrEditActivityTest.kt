/*
 * Checks the name rules for project groups, both on create and on edit. An empty name is refused
 * with a toast before any request is made. A name already in project_groups is refused once the
 * server answers. A new name is saved: the create screen finishes and the group is appended, while
 * the edit screen renames g1 in place. The groups getter reads the live collection on every call.
 */
package com.sysator.cicada.lawcase.group.createoredit

import android.view.View
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GroupCreateOrEditActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private val groups get() = StandIn.server.collections["project_groups"]!!

    @Test
    fun nameIsRequiredAndUniqueOnCreateAndEdit() {
        val app = RuntimeEnvironment.getApplication()
        val create = Robolectric.buildActivity(GroupCreateOrEditActivity::class.java, GroupCreateOrEditActivity.getInstance(app)).setup().get()
        val save = create.findViewById<View>(R.id.iftActionRight)
        // No idle round comes before this check, so the empty name must be refused on the spot.
        save.tap()
        assertEquals("请输入分组名称", lastToast())
        create.findViewById<EditText>(R.id.et_name).setText("重点客户")
        save.tap()
        StandIn.idle(1)
        assertEquals("项目分组名称已存在", lastToast())
        create.findViewById<EditText>(R.id.et_name).setText("劳动争议")
        save.tap()
        StandIn.idle(1)
        assertTrue(create.isFinishing)
        // The created group is appended after the existing one.
        assertEquals(listOf("重点客户", "劳动争议"), groups.map { it["label_name"] })

        val edit = Robolectric.buildActivity(GroupCreateOrEditActivity::class.java,
            GroupCreateOrEditActivity.getInstance(app, GroupBean("g1", "重点客户", "", 1))).setup().get()
        // Renaming g1 to the group that was just created must be refused, so the edit path also
        // checks against the other groups.
        edit.findViewById<EditText>(R.id.et_name).setText("劳动争议")
        edit.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        assertEquals("项目分组名称已存在", lastToast())
        edit.findViewById<EditText>(R.id.et_name).setText("重要客户")
        edit.findViewById<View>(R.id.iftActionRight).tap()
        StandIn.idle(1)
        assertEquals("重要客户", groups.first { it["id"] == "g1" }["label_name"])
    }
}
