/*
 * Exercises uploading from local storage end to end. pick opens the upload screen for folder d1 in
 * project p1, switches to the Explorer tab and ticks files by name prefix; the files live in the
 * external storage prepared by storage. The first test checks the cap of nine files, the intent
 * that queues them for UploadService, and the empty upload list. The second test runs the service
 * against OssStandIn, whose latch holds the uploads so the list can be seen waiting. It then
 * pauses one file, cancels the other, releases the latch and resumes the paused file until it
 * finishes, checking the PUT count, the stored bytes and the server file record.
 */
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
import android.widget.ProgressBar
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.standin.OssStandIn
import com.sysator.cicada.tools.finance.text
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import java.util.concurrent.CountDownLatch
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
        (1..10).forEach { File(storage(), "证据$it.txt").writeText("第${it}页") }
        val app = RuntimeEnvironment.getApplication()
        val upload = pick("证据")
        assertEquals("本次上传最多选择9个文件", lastToast())
        assertEquals("已选择：9 上传至： 证据材料", upload.findViewById<TextView>(R.id.txtEmptyMessage).text.toString())
        upload.findViewById<View>(R.id.btnUpload).performClick()
        assertEquals("已加入上传列表", lastToast())
        // The picked files reach the service as a parcelable list under the "path" extra, and each
        // one carries folder d1 as its upload target.
        val queued = shadowOf(app).nextStartedService.getParcelableArrayListExtra<FileBean>("path")!!
        assertEquals(9, queued.size)
        assertEquals("d1", queued[0].uploadInfo.targetId)

        // The list screen is bound to a freshly created service that was never given the queue
        // intent, so it shows only the empty row.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UploadService::class.java),
            Robolectric.buildService(UploadService::class.java).create().get().onBind(Intent()))
        val list = Robolectric.buildActivity(UploadListActivity::class.java).setup().get()
        StandIn.idle(1)
        assertEquals(listOf("暂无上传文件"), list.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtEmptyMessage).map { it.findViewById<TextView>(R.id.txtEmptyMessage).text.toString() })
    }

    @Test
    fun queuedFilesGoUpThroughOssWithPauseResumeAndCancel() {
        // hold blocks the uploads until countDown is called. The instance is shared, so requests
        // from earlier tests are cleared first.
        val oss = OssStandIn.instance.apply { hold = CountDownLatch(1); requests.clear() }
        System.setProperty("cicada.oss.endpoint", oss.endpoint)
        // 450 KB of bytes cycling through 0..250. The second file is the first 300 KB of the same
        // data.
        val bytes = ByteArray(450 * 1024) { (it % 251).toByte() }
        File(storage(), "卷宗.pdf").writeBytes(bytes)
        File(storage(), "卷宗附件.pdf").writeBytes(bytes.copyOf(300 * 1024))
        pick("卷宗").findViewById<View>(R.id.btnUpload).performClick()
        val app = RuntimeEnvironment.getApplication()
        // Starts the service with the intent the upload screen sent, so it receives both picked
        // files.
        val service = Robolectric.buildService(UploadService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1).get()
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UploadService::class.java), service.onBind(Intent()))
        // Two PUTs mean both uploads have begun; the latch now keeps them from going further.
        StandIn.waitFor { oss.requests.count { it.startsWith("PUT") } == 2 }
        val list = Robolectric.buildActivity(UploadListActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.recyclerView)
        StandIn.idle(1)
        fun row(name: String) = list.cells(R.id.txtName).firstOrNull { it.text(R.id.txtName) == name }
        // Both rows read as waiting, and 450×1024 and 300×1024 bytes are shown as 450.00KB and
        // 300.00KB.
        assertEquals(listOf("等待  450.00KB", "等待  300.00KB"), listOf("卷宗.pdf", "卷宗附件.pdf").map { row(it)!!.text(R.id.txtSize) })
        // The action icon pauses the first file. Tapping the second row opens a popup, and its
        // cancel item drops that file from the list.
        row("卷宗.pdf")!!.findViewById<View>(R.id.iftAction).performClick()
        row("卷宗附件.pdf")!!.performClick()
        StandIn.idle(1)
        tapPopupItem("取消上传")
        assertEquals(listOf("卷宗.pdf"), list.cells(R.id.txtName).map { it.text(R.id.txtName) })
        oss.hold!!.countDown()
        // Finds the storage key the server recorded for a file's upload row by file name; single
        // fails if that name has more than one row.
        val key = { name: String -> StandIn.server.collections["file_uploads"]!!.single { it["file_name"] == name }["unique_id"] }
        // After release, the paused row must still read paused, and the cancelled file's object
        // must have been removed with a DELETE on its key.
        StandIn.waitFor { row("卷宗.pdf")!!.text(R.id.txtSize) == "暂停  450.00KB" && oss.requests.any { it.startsWith("DELETE /cicada-files/${key("卷宗附件.pdf")}?") } }
        // While the file is paused, its progress is held at 33.
        assertEquals(33, row("卷宗.pdf")!!.findViewById<ProgressBar>(R.id.progressBar).progress)

        row("卷宗.pdf")!!.findViewById<View>(R.id.iftAction).performClick()
        StandIn.waitFor { StandIn.server.collections["files"]!!.any { it["name"] == "卷宗.pdf" } }
        // In all, three PUTs were made under this key, and the stored object must equal the
        // original 450 KB byte for byte.
        assertEquals(3, oss.requests.count { it.startsWith("PUT /cicada-files/${key("卷宗.pdf")}?") })
        assertArrayEquals(bytes, oss.objects["cicada-files/${key("卷宗.pdf")}"])
        // Only the resumed file becomes a server file, placed in folder d1; the cancelled one
        // never appears.
        assertEquals(listOf("卷宗.pdf" to "d1"), StandIn.server.collections["files"]!!.filter { "${it["name"]}".startsWith("卷宗") }.map { it["name"] to it["pid"] })
        // Once the upload is done, the size label starts with a date and time instead of a state
        // word.
        StandIn.waitFor { row("卷宗.pdf")!!.text(R.id.txtSize).matches(Regex("\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d  450.00KB")) }
    }

    /**
     * Marks external storage as mounted and creates its directory, so the tests can write files
     * there.
     */
    private fun storage() = Environment.getExternalStorageDirectory().apply {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); mkdirs() }

    /** Ticks the files named [prefix]* in the Explorer tab of the upload screen, opened as FileListFragment and its presenter open it for the folder shown. */
    private fun pick(prefix: String): UploadActivity {
        val pick = Intent(RuntimeEnvironment.getApplication(), UploadActivity::class.java).putExtra("targetName", "证据材料").putExtra("projectId", "p1").putExtra("targetId", "d1")
        val upload = Robolectric.buildActivity(UploadActivity::class.java, pick).setup().get()
        // Tab index 2 is the Explorer tab; after one idle round its fragment can be found as the
        // single ExplorerFragment.
        upload.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab = 2
        StandIn.idle(1)
        val explorer = upload.supportFragmentManager.fragments.filterIsInstance<ExplorerFragment>().single()
        explorer.requireView().findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtFileName)
            .filter { it.findViewById<TextView>(R.id.txtFileName).text.startsWith(prefix) }.forEach { it.performClick() }
        return upload
    }
}
