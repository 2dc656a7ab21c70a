/*
 * Tests rights, swiping and deleting in the image preview. The screen's rights come from the first
 * member's projectPermissions list on the server. The rights getter reads that list live, so each
 * test edits it in place and tearDown puts PRO_FILE back for the next test. open loads p1's rights
 * and starts the preview on the second of two pictures. The test then checks three things: without
 * PRO_FILE no confirm dialog appears, a rightward drag goes to the first picture, and confirming
 * delete removes that picture on the server and leaves one page.
 */
package com.sysator.cicada.lawcase.file.preview.image

import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.view.TitleAndMessageDialog
import io.reactivex.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ImagePreviewActivityTest {

    /**
     * The cast is unchecked because the map entry is untyped; a cast never copies, so += and -= on
     * the result change the server's list itself.
     */
    @Suppress("UNCHECKED_CAST")
    private val rights get() = StandIn.server.collections["members"]!![0]["projectPermissions"] as MutableList<String>

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @After
    fun tearDown() {
        // Adds PRO_FILE back only when it is missing, so it is never listed twice.
        if ("PRO_FILE" !in rights) rights += "PRO_FILE"
    }

    /** Loads the project's rights as the project screens do, then opens the preview as the file list does. */
    private fun open(): ImagePreviewActivity {
        // Starts p1's rights load without waiting for it, unlike the edit screen test, which
        // blocks on blockingFirst.
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).subscribe()
        val pictures = arrayListOf(Picture("p1", "f1", "", "起诉状.jpg"), Picture("p1", "f2", "", "证据一.png"))
        // Start index 1 opens the second picture, which is why the first title check expects
        // "证据一.png".
        val intent = ImagePreviewActivity.open(RuntimeEnvironment.getApplication(), pictures, 1, "FileSystem", "p1")
        return Robolectric.buildActivity(ImagePreviewActivity::class.java, intent).setup().get().also { StandIn.idle() }
    }

    private fun title(activity: ImagePreviewActivity) = activity.findViewById<TextView>(R.id.iftTitle).text.toString()

    @Test
    fun swipeAndDeleteAfterConfirmOnlyWithFileRights() {
        // Removes the file right before the first open, so the delete action is refused and shows
        // the no-rights toast.
        rights -= "PRO_FILE"
        val refused = open()
        refused.findViewById<View>(R.id.iftActionRight).performClick()
        assertNull(refused.supportFragmentManager.findFragmentByTag("delete"))
        assertEquals("你没有操作权限", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtToast).text.toString())

        rights += "PRO_FILE"
        val activity = open()
        assertEquals("证据一.png", title(activity))
        val pager = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val t = SystemClock.uptimeMillis()
        // Builds a drag: DOWN at x=0, MOVE to 40, MOVE to 400, then UP at 400, each 500 ms apart
        // with y fixed at 100. Moving right pages back from index 1 to index 0.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 40f, MotionEvent.ACTION_MOVE to 400f, MotionEvent.ACTION_UP to 400f).forEachIndexed { i, (a, x) ->
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 500L, a, x, 100f, 0))
        }
        StandIn.idle(1)
        assertEquals("起诉状.jpg", title(activity))

        activity.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("delete") as TitleAndMessageDialog).dialog as AlertDialog
        assertEquals("确认删除", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        assertFalse(StandIn.server.collections["files"]!!.any { it["id"] == "f1" })
        // After f1 is deleted, the pager holds one item and shows the picture that is left.
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals("证据一.png", title(activity))
    }
}
