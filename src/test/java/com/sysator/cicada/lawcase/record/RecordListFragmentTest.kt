/*
 * Checks the activity-record list of a project after a legacy-firm sign-in. For p2 it shows the
 * empty message. For p1, typing "@" in the record box starts ProjectMemberActivity, the picked
 * members come back through onActivityResult and are written into the text, and sending stores a
 * case_records entry that appears at the top. The local open helper runs the permission step,
 * hosts RecordListFragment in a bare activity and idles once, and shown reads one text view from
 * every row.
 */
package com.sysator.cicada.lawcase.record

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordListFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun emptyRecordsThenARecordWithAMention() {
        fun open(projectId: String): RecordListFragment {
            // The permission step for the project has to finish before the fragment is built, so
            // the test blocks on its first item.
            Flowable.just(0).compose(PermissionTransformer<Int>(projectId)).blockingFirst()
            val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            return RecordListFragment.newInstance(projectId).also {
                host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
                StandIn.idle(1)
            }
        }
        fun RecordListFragment.shown(id: Int) = requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(id)
            .map { it.findViewById<TextView>(id).text.toString() }
        assertEquals(listOf("暂无动态"), open("p2").shown(R.id.txtEmptyMessage))
        val frag = open("p1")
        val host = frag.requireActivity()
        assertEquals(listOf("新建项目：王某诉李某买卖合同纠纷"), frag.shown(R.id.txtContent))

        val edit = frag.requireView().findViewById<EditText>(R.id.editRecord)
        edit.setText("开庭")
        edit.setSelection(2)
        // The "@" is typed at the caret after the first two characters, instead of being set with
        // setText. The assertion shows this is what starts the member picker.
        edit.text.insert(2, "@")
        assertEquals(ProjectMemberActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        // Feeds the picker's result straight into the fragment, with request code 3 and one member
        // whose id is -1. The typed "@" is followed by that member's username and a trailing
        // space, so "开庭" plus "@" becomes "开庭@所有人 ".
        frag.onActivityResult(3, Activity.RESULT_OK, Intent().putParcelableArrayListExtra("users", arrayListOf(MemberBean(id = "-1", username = "所有人"))))
        assertEquals("开庭@所有人 ", edit.text.toString())
        frag.requireView().findViewById<TextView>(R.id.txtSend).tap()
        StandIn.idle(1)
        val stored = StandIn.server.collections["case_records"]!!.last()
        // The stored record carries the project id, the text exactly as shown (trailing space
        // included) and the mentioned ids as a list, here just -1.
        assertEquals(listOf("p1", "开庭@所有人 ", listOf("-1")), listOf(stored["project_id"], stored["content"], stored["mention"]))
        // The list is newest first, so the new record sits above the project-creation entry.
        assertEquals(listOf("添加跟案记录：开庭@所有人 ", "新建项目：王某诉李某买卖合同纠纷"), frag.shown(R.id.txtContent))
    }
}
