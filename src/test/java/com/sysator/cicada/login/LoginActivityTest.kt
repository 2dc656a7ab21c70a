/*
 * Checks the two sign-in paths of LoginActivity against the StandIn server. The password form
 * checks the phone number, waits for the user agreement, reports wrong credentials and refuses a
 * firm whose status is unpaid. Once the firm is paid, the form stores the token and session and
 * starts MainActivity. The code form sends a code request, counts down and rejects a wrong code.
 * submitLogin fills and submits the form, and error reads the error label after each attempt.
 */
package com.sysator.cicada.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.standin.FirmStatus
import com.sysator.cicada.submitLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private val LoginActivity.error get() = findViewById<TextView>(R.id.txtErrorInfo).text.toString()

    @Test
    fun passwordLoginChecksThenStoresTheSessionAndOpensMain() {
        // The firm starts unpaid, so the later correct login meets the refusal first.
        StandIn.server.setFirmStatus(FirmStatus.UNPAID)
        val activity = StandIn.openLogin()
        activity.submitLogin("12345", "cicada2024")
        assertEquals("请输入正确的手机号", activity.error)

        activity.submitLogin("13800138000", "cicada2024")
        // A valid number and password still stop while the user agreement is unticked, and
        // toastCustomer becoming visible shows this.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.toastCustomer).visibility)

        activity.findViewById<View>(R.id.diftUserAgreement).performClick()
        activity.submitLogin("13800138000", "wrong-pass1")
        assertEquals("Oops!手机号或密码错误", activity.error)

        // The firm has not paid: sign-in is refused and no session is stored.
        activity.submitLogin("13800138000", "cicada2024")
        // No token and no started activity show that the refused sign-in stored nothing.
        assertFalse(TokenProvider.get().hasToken())
        assertNull(shadowOf(activity).nextStartedActivity)

        StandIn.server.setFirmStatus(FirmStatus.PAID)
        activity.submitLogin("13800138000", "cicada2024")
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The session's user name comes from the member record of this phone.
        assertEquals("张律师", SessionProvider.get().userName)
    }

    @Test
    fun smsCodeLoginCountsDownRefusesAWrongCodeThenOpensMain() {
        StandIn.server.setFirmStatus(FirmStatus.PAID)
        val activity = StandIn.openLogin()
        // Tab 1 switches the form to code sign-in, and the agreement is ticked before requesting a
        // code.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        activity.findViewById<View>(R.id.diftUserAgreement).performClick()
        activity.findViewById<EditText>(R.id.editPhoneValue).setText("13800138000")
        val getCode = activity.findViewById<TextView>(R.id.txtGetCode)
        getCode.performClick()
        StandIn.idle(1)
        assertTrue(StandIn.server.requests.contains("GET /notify/login_ver_code"))
        // The label becomes a countdown such as (59s). The regex accepts 50s to 59s to allow for
        // time passing, and the button stays unclickable meanwhile.
        assertTrue(getCode.text.matches(Regex("\\(5\\ds\\)")))
        assertFalse(getCode.isClickable)

        // Here submitLogin's second argument is the code: 0000 is refused and 1234 accepted by the
        // StandIn server.
        activity.submitLogin("13800138000", "0000")
        assertEquals("Oops!手机号或验证码错误", activity.error)
        activity.submitLogin("13800138000", "1234")
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
