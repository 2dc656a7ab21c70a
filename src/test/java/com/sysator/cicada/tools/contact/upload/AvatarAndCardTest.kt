/*
 * Signs in, binds the IM service and opens MainActivity with the intent built for 4, then follows
 * two paths out of it. The avatar path goes to UploadActivity, picks an album image through a
 * popup and checks that the image URI comes back as the upload's result. The card path clicks the
 * single text ending in 名片 and checks the WebAct title and the URL its WebView loaded.
 */
package com.sysator.cicada.tools.contact.upload

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.follow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AvatarAndCardTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun pickAnAvatarFromTheAlbumThenOpenTheBusinessCardPage() {
        // The token returned by signIn is kept so the card URL can be checked against its access
        // token.
        val token = StandIn.signIn()
        StandIn.bindImService()
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted up front, so the upload flow runs with them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app, 4)).setup().get()
        StandIn.idle(1)

        main.findViewById<View>(R.id.iftAvatarPersonal).performClick(); StandIn.idle(1)
        val upload = main.follow(UploadActivity::class.java)
        assertEquals("头像", upload.findViewById<TextView>(R.id.iftTitle).text.toString())
        upload.findViewById<View>(R.id.iftActionRight).performClick(); StandIn.idle(1)
        // The right action opens a popup window, and its album entry is clicked by its text.
        shadowOf(app).latestPopupWindow.contentView.run { allTexts(); clickText("从相册上传") }
        val picker = shadowOf(upload).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val image = Uri.parse("content://media/external/images/media/12")
        // The picker's result is delivered by hand with the chosen URI as data, and UploadActivity
        // must pass that same URI on as its own result.
        shadowOf(upload).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image)); StandIn.idle(1)
        assertEquals(Activity.RESULT_OK, shadowOf(upload).resultCode)
        assertEquals(image, shadowOf(upload).resultIntent.data)

        // The cell is found by its text suffix in the main window, and single() fails the test
        // unless exactly one text matches.
        val cell = main.window.decorView.run { allTexts().single { it.endsWith("名片") }.also { clickText(it) } }
        val card = main.follow(WebAct::class.java)
        assertEquals(cell, card.findViewById<TextView>(R.id.iftTitle).text.toString())
        val url = shadowOf(card.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        // The card page's URL carries the signed-in access token as its access_token query
        // parameter.
        assertEquals("https://profile.example/?access_token=${token.accessToken}", url)
    }
}
