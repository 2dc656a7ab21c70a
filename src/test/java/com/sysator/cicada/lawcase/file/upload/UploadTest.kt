package com.sysator.cicada.lawcase.file.upload

import android.content.ComponentName
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.flyco.tablayout.CommonTabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.upload.list.UploadListActivity
import com.sysator.cicada.lawcase.file.upload.local.UploadActivity
import com.sysator.cicada.lawcase.file.upload.local.explorer.ExplorerFragment
import com.sysator.cicada.lawcase.file.upload.task.UploadService
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun pickUpToTheCapQueueThemAndSeeTheEmptyQueue() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val root = Environment.getExternalStorageDirectory().apply { mkdirs() }
        (1..10).forEach { File(root, "证据$it.txt").writeText("第${it}页") }
        val app = RuntimeEnvironment.getApplication()
        // as FileListFragment and its presenter build it for the folder shown
        val pick = Intent(app, UploadActivity::class.java).putExtra("targetName", "证据材料").putExtra("projectId", "p1").putExtra("targetId", "d1")
        val upload = Robolectric.buildActivity(UploadActivity::class.java, pick).setup().get()
        upload.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 2
        StandIn.idle(1)
        val explorer = upload.supportFragmentManager.fragments.filterIsInstance<ExplorerFragment>().single()
        explorer.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtFileName)
            .filter { it.findViewById<TextView>(R.id.txtFileName).text.startsWith("证据") }.forEach { it.performClick() }
        assertEquals("本次上传最多选择9个文件", lastToast())
        assertEquals("已选择：9 上传至： 证据材料", upload.findViewById<TextView>(R.id.txtEmptyMessage).text.toString())
        upload.findViewById<View>(R.id.btnUpload).performClick()
        assertEquals("已加入上传列表", lastToast())
        val queued = shadowOf(app).nextStartedService.getParcelableArrayListExtra<FileBean>("path")!!
        assertEquals(9, queued.size)
        assertEquals("d1", queued[0].uploadInfo.targetId)

        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UploadService::class.java),
            Robolectric.buildService(UploadService::class.java).create().get().onBind(Intent()))
        val list = Robolectric.buildActivity(UploadListActivity::class.java).setup().get()
        StandIn.idle(1)
        assertEquals(listOf("暂无上传文件"), list.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtEmptyMessage).map { it.findViewById<TextView>(R.id.txtEmptyMessage).text.toString() })
    }
}
