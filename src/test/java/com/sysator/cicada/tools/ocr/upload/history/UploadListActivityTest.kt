/*
 * Checks the OCR upload history for an upload that finished while its recognition is still
 * running. The upload is seeded twice: as a job with status 3 on the StandIn server, and as a
 * completed record in UploadSQLite under the signed-in user. The history screen is reached through
 * the 文字识别 tile's 历史记录 popup entry. Tapping the row must query GET /ocr/service and show the
 * 正在识别中请稍后 toast.
 */
package com.sysator.cicada.tools.ocr.upload.history

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadService
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UploadListActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        StandIn.bindImService()
    }

    @Test
    fun historyListsTheUsersRecognitionUploadsAndAsksToWaitWhileOneIsRecognised() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // What the upload service keeps of a finished upload whose recognition is still running.
        StandIn.server.collections.getOrPut("ocr_jobs") { mutableListOf() } += mutableMapOf("id" to "9301", "status" to 3)
        // The local record uses the same id 9301 as the server job, also as its targetId, and is
        // saved under the session's user id.
        UploadSQLite.getInstance().save(FileBean(id = "9301", path = "/sdcard/ocr/判决书.zip", name = "判决书", size = "2048", icon = "3000",
            projectId = "3001", uploadInfo = FileBean.UploadInfo(uploadTime = "2026-12-15 10:00:00", objectKey = "ocr/9301.zip",
                targetId = "9301", progress = 100, state = OCRUploadService.STATE_UPLOAD_COMPLETE)), SessionProvider.get().userId)

        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app, 4)).setup().get()
        StandIn.idle()
        // Binding to OCRUploadService is answered with the binder of a service built and created
        // here. It is registered after MainActivity is set up and before the history screen opens.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, OCRUploadService::class.java),
            Robolectric.buildService(OCRUploadService::class.java).create().get().onBind(Intent(app, OCRUploadService::class.java)))
        val grid = main.supportFragmentManager.findFragmentByTag("4")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Laid out tall enough that the 文字识别 tile is among the bound children.
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvText)?.text == "文字识别" }.performClick()
        StandIn.idle()
        tapPopupItem("历史记录")
        val history = Robolectric.buildActivity(UploadListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        StandIn.idle()
        val list = history.findViewById<ViewGroup>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 1600)
        assertEquals("历史记录", history.findViewById<TextView>(R.id.iftTitle).text.toString())
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.texts().contains("判决书") }
        // The tap goes to the row's item_content view, not to the row itself.
        row.findViewById<View>(R.id.item_content).performClick()
        StandIn.idle()
        assertTrue(StandIn.server.requests.contains("GET /ocr/service"))
        assertEquals("正在识别中请稍后", ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString())
    }
}
