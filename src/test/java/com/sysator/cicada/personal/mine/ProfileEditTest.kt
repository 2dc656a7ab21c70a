/*
 * Changes the avatar and the display name from the personal menu. The avatar path runs from the
 * main screen to UploadActivity, on to a gallery pick, and back to main, and the test forwards
 * each result with receiveResult because it drives each activity separately. The name path opens
 * UpdateNameActivity and checks that a one-character name is refused and a longer one accepted. It
 * then forwards the result and checks both the server record and the menu text.
 */
package com.sysator.cicada.personal.mine

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.lastToast
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.personal.view.UpdateNameActivity
import com.sysator.cicada.task.upload.OptionsUploadService
import com.sysator.cicada.tools.contact.upload.UploadActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileEditTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun changeAvatarThroughUploadAndChangeName() {
        val app = RuntimeEnvironment.getApplication()
        // The storage permissions are granted up front so that no permission request interrupts
        // the upload flow.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = openMainAfterSignIn()
        // Any bindService call with this intent now connects to the binder of an
        // OptionsUploadService instance built right here.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, OptionsUploadService::class.java),
            ComponentName(app, OptionsUploadService::class.java), Robolectric.buildService(OptionsUploadService::class.java).get().onBind(Intent()))
        main.findViewById<View>(R.id.btnSettings).performClick()
        StandIn.idle(1)

        main.findViewById<View>(R.id.iftAvatarPersonal).performClick()
        val toUpload = shadowOf(main).nextStartedActivityForResult.intent
        val upload = Robolectric.buildActivity(UploadActivity::class.java, toUpload).setup().get()
        upload.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        tapPopupItem("从相册上传")
        val pick = shadowOf(upload).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // A 64-byte file in the app's files dir is enough for the upload; its name is what the
        // server check reads.
        val picture = File(app.filesDir, "me.png").apply { writeBytes(ByteArray(64)) }
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // Receiving the picked file makes UploadActivity set RESULT_OK at once, with no further
        // tap.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        shadowOf(main).receiveResult(toUpload, Activity.RESULT_OK, shadowOf(upload).resultIntent)
        StandIn.idle(1)
        // The forwarded result makes the main screen call the head-image endpoint and record an
        // upload named me.png.
        assertTrue("GET /user/own/head_image" in StandIn.server.requests)
        assertEquals("me.png", StandIn.server.collections["avatar_uploads"]!!.single()["file_name"])

        main.findViewById<View>(R.id.fragment_container_menu).findViewById<View>(R.id.txtUsername).performClick()
        val toName = shadowOf(main).nextStartedActivityForResult.intent
        val page = Robolectric.buildActivity(UpdateNameActivity::class.java, toName).setup().get()
        val edit = page.findViewById<EditText>(R.id.editUpdateName)
        assertEquals("张律师", edit.text.toString())
        // Once trimmed this is a single character, which is refused with a toast and keeps the
        // page open.
        edit.setText(" 李 ")
        page.findViewById<View>(R.id.iftActionRight).performClick()
        assertEquals("请输入正确的姓名", lastToast())
        assertFalse(page.isFinishing)
        // The surrounding spaces are trimmed before saving, as the server record below shows.
        edit.setText(" 李明律师 ")
        page.findViewById<View>(R.id.iftActionRight).performClick()
        assertTrue(page.isFinishing)
        // The page's own result code and intent are forwarded, so the main screen updates both the
        // server record and the menu label.
        shadowOf(main).receiveResult(toName, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        StandIn.idle(1)
        assertEquals("李明律师", StandIn.server.collections["members"]!!.first { it["id"] == "2001" }["name"])
        assertEquals("李明律师", main.findViewById<View>(R.id.fragment_container_menu).findViewById<TextView>(R.id.txtUsername).text.toString())
    }
}
