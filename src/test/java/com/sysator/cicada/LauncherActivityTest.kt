/*
 * Runs LauncherActivity under Robolectric against StandIn, covering the first-launch privacy
 * dialogs, routing for signed-in and visitor sessions, and the festival versus default splash.
 * Each test starts StandIn in setUp and launches only through launch(). That method tears down the
 * previous controller and clears the recorded started intents, so a later nextStartedActivity
 * answers for the newest launch. State stored in CommonConfigProvider and SessionProvider carries
 * over between launches within a test, which is how the later launches are checked.
 */
package com.sysator.cicada

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.sysator.cicada.base.provider.CommonConfigProvider
import android.view.View
import android.widget.ImageView
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.guide.UserGuideActivity
import com.sysator.cicada.login.visitor.VisitorActivity
import com.sysator.cicada.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private var last: ActivityController<LauncherActivity>? = null

    /** Launches from the manifest's launcher intent, after closing the previous launch and its started intents. */
    private fun launch() = last.let { previous ->
        previous?.destroy()
        // Without this, an intent started by an earlier launch could be returned by
        // nextStartedActivity for a later one.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        Robolectric.buildActivity(
        LauncherActivity::class.java,
        RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage("com.sysator.cicada")
        ).setup().also { last = it }
    }

    private fun clickDialogButton(activity: LauncherActivity, tag: String, id: Int) {
        // Fails the test if no fragment with that tag is showing, because casting null throws.
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        dialog.dialog!!.findViewById<TextView>(id).performClick()
        StandIn.idle()
    }

    @Test
    fun firstLaunchAgreeLeadsToGuideAndSecondLaunchSkipsDialog() {
        val activity = launch().get()
        clickDialogButton(activity, "UserPrivacyDialog", R.id.txt_positive)
        StandIn.idle(5)
        assertEquals(UserGuideActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(true, CommonConfigProvider.get().isUserAgreePrivacy)

        // Relaunching in the same test keeps the stored state, so this checks that the dialog is
        // absent after agreeing.
        val second = launch().get()
        assertNull(second.supportFragmentManager.findFragmentByTag("UserPrivacyDialog"))
    }

    @Test
    fun decliningTwiceStillLeadsOnWithoutTheAgreeFlag() {
        val activity = launch().get()
        clickDialogButton(activity, "UserPrivacyDialog", R.id.txt_negative)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DialogConfirmUserPrivacy"))
        // Declining the first dialog opens a second confirmation. Declining that one too still
        // starts some screen, which is checked only as non-null.
        clickDialogButton(activity, "DialogConfirmUserPrivacy", R.id.txt_negative)
        StandIn.idle(5)
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertFalse(CommonConfigProvider.get().isUserAgreePrivacy)
    }

    private fun agreedLaunch(): LauncherActivity {
        // Sets this key before launching so the launch goes past the privacy dialog to routing.
        CommonConfigProvider.get().update("has_show_first_user_privacy_dialog", true)
        return launch().get()
    }

    /**
     * Returns null when the launch has started nothing after StandIn.idle(seconds).
     */
    private fun routedTo(activity: LauncherActivity, seconds: Long = 5): String? {
        StandIn.idle(seconds)
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun storedTokenOpensMainActivityAndVisitorSessionOpensVisitorActivity() {
        StandIn.signIn()
        // The first launch after signing in is run and its routing discarded; only the second
        // launch is asserted.
        agreedLaunch().let { routedTo(it) }
        assertEquals(MainActivity::class.java.name, routedTo(agreedLaunch()))

        SessionProvider.get().update("isVisitor", true)
        assertEquals(VisitorActivity::class.java.name, routedTo(agreedLaunch()))
    }

    @Test
    fun festivalImageShowsAtOnceElseDefaultSplashAfterTwoSeconds() {
        StandIn.server.festivalImageUrl = "http://127.0.0.1:1/festival.png"
        val festive = agreedLaunch()
        StandIn.idle()
        assertEquals(View.INVISIBLE, festive.findViewById<ImageView>(R.id.imgLogo).visibility)
        assertEquals(View.VISIBLE, festive.findViewById<ImageView>(R.id.imgFestival).visibility)

        StandIn.server.festivalImageUrl = null
        val plain = agreedLaunch()
        StandIn.idle(1)
        // Without a festival image, nothing is started after StandIn.idle(1), but something is by
        // a further routedTo with 4. The default logo stays visible throughout.
        assertNull(shadowOf(plain).nextStartedActivity)
        assertNotNull(routedTo(plain, 4))
        assertEquals(View.VISIBLE, plain.findViewById<ImageView>(R.id.imgLogo).visibility)
    }
}
