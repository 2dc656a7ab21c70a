package com.sysator.cicada

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sysator.cicada.guide.UserGuideActivity
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.tools.finance.texts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The README's start command (`mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`): the
 * stand-in server up, LauncherActivity launched from the manifest's launcher intent, each screen it reaches
 * printed with the text it shows. It agrees to the privacy dialog, skips the guide and signs the seeded
 * account in; the stand-in's firm has not paid, so sign-in ends at the app's refusal.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private fun show(activity: Activity) {
        println("== screen: ${activity.javaClass.name}")
        activity.window.decorView.texts().filter { it.isNotBlank() }.forEach { println("   $it") }
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()?.forEach { d ->
            println("   -- dialog ${d.javaClass.simpleName}")
            d.dialog?.window?.decorView?.let { v -> v.texts().filter { it.isNotBlank() }.forEach { println("      $it") } }
        }
        ShadowToast.getTextOfLatestToast()?.let { println("   -- toast: $it") }
    }

    @Test
    fun start() {
        StandIn.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var screens = 0
        while (intent != null && screens++ < 8) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            StandIn.idle()
            show(activity)
            when (activity) {
                is LauncherActivity -> (activity.supportFragmentManager.findFragmentByTag("UserPrivacyDialog") as DialogFragment)
                    .dialog!!.findViewById<View>(R.id.txt_positive).performClick()
                is UserGuideActivity -> activity.findViewById<View>(R.id.txtSkip).performClick()
                is LoginActivity -> {
                    activity.findViewById<View>(R.id.diftUserAgreement).performClick()
                    activity.submitLogin()
                }
            }
            StandIn.idle(5)
            if (activity is LoginActivity) show(activity)
            intent = shadowOf(activity).nextStartedActivity
        }
        println("== stand-in calls: ${StandIn.server.requests}")
    }
}
