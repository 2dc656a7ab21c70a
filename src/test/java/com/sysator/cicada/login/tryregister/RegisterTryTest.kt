/*
 * Checks the trial-registration flow from the login screen. The register button loads the common
 * config JSON from the StandIn server, and the trial dialog shows a QR image taken from that
 * config. Its call button opens a contact sheet, and the sheet's phone button starts a dial
 * intent. setUp points the cicada.static.baseUrl system property at the StandIn server, which is
 * where the asserted config request arrives.
 */
package com.sysator.cicada.login.tryregister

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.login.LoginFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RegisterTryTest {

    @Before
    fun setUp() {
        StandIn.start()
        // Set before LoginActivity is built, so the config request the screen makes goes to the
        // StandIn server.
        System.setProperty("cicada.static.baseUrl", StandIn.server.baseUrl)
    }

    @Test
    fun trialDialogShowsQrCodeAndSalesPhoneFromCommonConfig() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("launcher", true)).setup().get()
        StandIn.idle()
        activity.findViewById<View>(R.id.btnRegister).performClick()
        StandIn.idle(1)
        // The config request is made only once the register button is tapped, so the check follows
        // the click and the idle.
        assertTrue("GET /data-config/common-config.json" in StandIn.server.requests)
        val login = activity.supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()
        val dialog = login.childFragmentManager.findFragmentByTag("RegisterTryFragmentDialog")!!.requireView()
        // Reads the object Glide keeps under its custom view-target tag. Its private model field
        // holds the image URL that was loaded into the QR view.
        val qr = dialog.findViewById<ImageView>(R.id.ivQrCode).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)
        assertEquals("https://static.example/data-config/trial-qr.png", qr.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(qr))

        dialog.findViewById<View>(R.id.btn_call).performClick()
        StandIn.idle(1)
        val sheet = activity.supportFragmentManager.findFragmentByTag("BottomSheetContactDialog")!!.requireView()
        val phone = sheet.findViewById<Button>(R.id.btn_phone_number)
        // The sales phone comes from the common config and is shown with hyphens, and the dial
        // intent uses the same text after tel:.
        assertEquals("130-0000-0000", phone.text.toString())
        phone.performClick()
        val dial = shadowOf(activity).nextStartedActivity
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:130-0000-0000", dial.data.toString())
    }
}
