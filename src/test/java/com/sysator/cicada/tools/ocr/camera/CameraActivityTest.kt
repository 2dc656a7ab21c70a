/*
 * Walks one document page through OCR capture, crop, sort and upload. The 文字识别 tile and its popup
 * open the camera, and the PageCamera shadow returns a real white JPEG. The preview hands off to
 * crop and sort screens, whose results are fed back by hand. The upload form then picks the first
 * project and confirms two dialogs. The test ends by checking the intent sent to OCRUploadService
 * and that UploadListActivity is started next. Every screen is built from its started intent by
 * open, which resolves the class from the intent's component.
 */
package com.sysator.cicada.tools.ocr.camera

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.Camera
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.ocr.upload.Picture
import com.sysator.cicada.tools.ocr.upload.history.UploadListActivity
import com.sysator.cicada.tools.ocr.upload.upload.OCRUploadService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [CameraActivityTest.PageCamera::class])
class CameraActivityTest {

    /** Robolectric's camera hands over empty JPEG bytes; this one shoots a white page. */
    @Implements(Camera::class)
    class PageCamera : ShadowCamera() {
        /**
         * Encodes a 600 by 800 white bitmap as JPEG at quality 90, so later crop and upload steps
         * get non-empty image bytes. Only the jpeg callback is invoked; the shutter and raw
         * callbacks are ignored.
         */
        @Implementation
        override fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, jpeg: Camera.PictureCallback?) {
            val out = ByteArrayOutputStream()
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }.compress(Bitmap.CompressFormat.JPEG, 90, out)
            // The Camera passed on is the one this shadow wraps, read from Robolectric's
            // realCamera field.
            jpeg?.onPictureTaken(out.toByteArray(), ReflectionHelpers.getField(this, "realCamera"))
        }
    }

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
        StandIn.bindImService()
    }

    /**
     * Builds, sets up and returns an activity of the class named in the intent's component, then
     * idles. It fails on an intent with no component. The cast to Class<T> is unchecked, so a
     * wrong T only fails where the result is used.
     */
    private fun <T : Activity> open(intent: Intent): T = Robolectric.buildActivity(
        Class.forName(intent.component!!.className) as Class<T>, intent).setup().get().also { StandIn.idle() }

    /**
     * Expects the latest showing AlertDialog to carry exactly this message, then presses its
     * positive button. Calls must follow the order in which the dialogs appear.
     */
    private fun confirm(message: String) {
        StandIn.idle()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing }
        assertEquals(message, dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle()
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals text exactly.
     * Returns null when none matches.
     */
    private fun View.findViewWithTextOf(text: String): View? = if (this is TextView && this.text.toString() == text) this
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).findViewWithTextOf(text) } }

    @Test
    fun aPhotographedPageIsCroppedSortedAndUploadedToAProject() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app, 4)).setup().get()
        StandIn.idle()
        // Tab 4's fragment is found by its tag "4". Its grid is laid out so the tiles exist as
        // children.
        val grid = main.supportFragmentManager.findFragmentByTag("4")!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        grid.measure(0, 0); grid.layout(0, 0, 1080, 4000)
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvText)?.text == "文字识别" }.performClick()
        StandIn.idle()
        // The tile opens a popup, and its 文字识别 entry starts the camera screen.
        tapPopupItem("文字识别")
        val camera = open<CameraActivity>(shadowOf(main).nextStartedActivity)
        val surface = camera.findViewById<ViewGroup>(R.id.cameraContainer).getChildAt(0) as SurfaceView
        shadowOf(surface).fakeSurfaceHolder.let { h -> h.callbacks.forEach { it.surfaceCreated(h) } } // the preview surface appears
        camera.findViewById<View>(R.id.cameraCapture).performClick()
        StandIn.idle()

        val preview = open<Activity>(shadowOf(camera).nextStartedActivity)
        preview.findViewById<View>(R.id.iftEdit).performClick()
        val edit = shadowOf(preview).nextStartedActivityForResult
        val crop = open<Activity>(edit.intent)
        StandIn.idle(1)
        crop.findViewById<View>(R.id.iftCrop).performClick()
        StandIn.idle()
        assertTrue(crop.isFinishing)
        val cropped = shadowOf(crop).resultIntent
        // The crop result carries a Picture whose crop path must name a file that exists on disk.
        assertTrue(File(cropped.getParcelableExtra<Picture>("picture")!!.crop).exists())
        shadowOf(preview).receiveResult(edit.intent, Activity.RESULT_OK, cropped)

        preview.findViewById<View>(R.id.iftActionRight).performClick()
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        menu.layout(0, 0, 1080, 1920)
        // The text view reading 排序 may not be clickable itself, so the walk climbs its parents
        // until one has a click listener.
        generateSequence(menu.findViewWithTextOf("排序")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        StandIn.idle(1)
        val sortStart = shadowOf(preview).nextStartedActivityForResult
        val sort = open<Activity>(sortStart.intent)
        sort.findViewById<View>(R.id.iftActionRight).performClick()
        // The sort screen's own result intent is passed straight back to the preview.
        shadowOf(preview).receiveResult(sortStart.intent, Activity.RESULT_OK, shadowOf(sort).resultIntent)

        preview.findViewById<View>(R.id.iftUpload).performClick()
        val perfect = open<androidx.fragment.app.FragmentActivity>(shadowOf(preview).nextStartedActivity)
        perfect.findViewById<View>(R.id.layoutProject).performClick()
        StandIn.idle()
        Thread.sleep(1200) // the project search waits 1 s after typing
        StandIn.idle()
        // The project picker is taken as the last fragment added, and its first row is chosen.
        val dialog = perfect.supportFragmentManager.fragments.last()
        val rows = dialog.requireView().findViewById<ViewGroup>(R.id.rvProject)
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        rows.layout(0, 0, 480, 1600)
        rows.getChildAt(0).performClick()
        StandIn.idle()
        perfect.findViewById<View>(R.id.btnUpload).performClick()
        // Two confirmations in order: first the default file name, then the mobile-data warning.
        confirm("还未创建文件名，是否使用默认？")
        confirm("当前为数据流量，是否继续？")
        // Started services are drained until the OCRUploadService intent appears; earlier starts
        // are skipped.
        val upload = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == OCRUploadService::class.java.name }
        val file = upload.getParcelableArrayListExtra<FileBean>("path")!!.single()
        // Exactly one file is queued, with project id 5001 and the name 张三合同纠纷案. Its path must
        // hold a non-empty file.
        assertEquals(listOf("5001", "张三合同纠纷案"), listOf(file.projectId, file.name))
        assertTrue(File(file.path).length() > 0)
        assertEquals(UploadListActivity::class.java.name, shadowOf(perfect).nextStartedActivity.component!!.className)
    }
}
