package com.sysator.cicada.task

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.lawcase.stage.StageListFragment
import com.sysator.cicada.lawcase.stage.task.TaskListActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import com.sysator.cicada.tools.finance.text
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskDetailActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    private fun TaskListActivity.openTask(name: String): TaskDetailActivity {
        findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtName1).first { it.text(R.id.txtName1) == name }.tap()
        val open = generateSequence { shadowOf(this).nextStartedActivity }.first { it.component?.className == TaskDetailActivity::class.java.name }
        return Robolectric.buildActivity(TaskDetailActivity::class.java, open).setup().get().also { StandIn.idle(1) }
    }

    @Test
    fun taskFromItsStageShowsAndRenamesAndADeletedOneCloses() {
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val stages = StageListFragment.newInstance("p1", "1")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, stages).commitNow()
        StandIn.idle(1)
        stages.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.tv_stage_name).first { it.text(R.id.tv_stage_name) == "立案" }.tap()
        val list = Robolectric.buildActivity(TaskListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        StandIn.idle(1)

        val detail = list.openTask("提交立案材料")
        assertEquals("任务详情", detail.findViewById<TextView>(R.id.iftTitle).text.toString())
        val header = detail.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.editTaskNameValue).single()
        assertEquals("立案", header.text(R.id.txtStageName))
        val name = header.findViewById<EditText>(R.id.editTaskNameValue)
        assertEquals("提交立案材料", name.text.toString())
        header.findViewById<android.view.View>(R.id.iftCheckBox).tap()
        assertEquals("你没有操作权限", lastToast())
        name.requestFocus(); name.setText(" "); name.clearFocus()
        assertEquals("任务名称不能为空", lastToast())
        name.requestFocus(); name.setText("提交起诉材料"); name.clearFocus()
        StandIn.idle(1)
        assertEquals("提交起诉材料", StandIn.server.collections["stage_tasks"]!!.first { "${it["id"]}" == "7002" }["title"])

        StandIn.server.collections["stage_tasks"]!!.removeIf { "${it["id"]}" == "7001" }
        val gone = list.openTask("收集证据")
        assertEquals("任务已被删除", lastToast())
        assertTrue(gone.isFinishing)
    }
}
