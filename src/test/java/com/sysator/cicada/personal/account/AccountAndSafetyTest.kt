/*
 * Walks the account screen. It shows a formatted phone number and opens the password page, where
 * the test requests a code and tries submissions that each break one rule before a valid one
 * changes the password on the StandIn server. It then deletes the account through a confirm
 * dialog. Each submit call fills all three fields, waits, taps save and returns the warning text,
 * so one page serves every case.
 */
package com.sysator.cicada.personal.account

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.main.lastToast
import com.sysator.cicada.personal.password.PasswordUpdateActivity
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountAndSafetyTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun changePasswordWithCodeChecksThenDeleteAccount() {
        StandIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        val account = Robolectric.buildActivity(AccountAndSafetyActivity::class.java,
            AccountAndSafetyActivity.open(app, "86", SessionProvider.get().phoneNumber)).setup().get()
        assertEquals("修改", account.findViewById<TextView>(R.id.txtPasswordValue).text.toString())
        // 13800138000 is split 3-4-4 and shown as 138-0013-8000.
        assertEquals("138-0013-8000", account.findViewById<TextView>(R.id.txtPhoneValue).text.toString())

        account.findViewById<View>(R.id.layoutPassword).performClick()
        val page = Robolectric.buildActivity(PasswordUpdateActivity::class.java, shadowOf(account).nextStartedActivity).setup().get()
        page.findViewById<View>(R.id.txtGetCode).performClick()
        StandIn.idle(1)
        assertTrue("GET /notify/password/ver_code" in StandIn.server.requests)
        val save = page.findViewById<View>(R.id.iftActionRight)
        // Save starts unclickable while the fields are empty and is clickable once text has been
        // entered, as checked after the first submit.
        assertFalse(save.isClickable)
        fun submit(code: String, pass: String, pass2: String): String {
            page.findViewById<EditText>(R.id.editCode).setText(code)
            page.findViewById<EditText>(R.id.editPassword).setText(pass)
            page.findViewById<EditText>(R.id.editPassword2).setText(pass2)
            // The 600 ms pause keeps each save tap at least that far from the previous one.
            Thread.sleep(600)
            save.performClick()
            StandIn.idle(1)
            return page.findViewById<TextView>(R.id.txtWarning).text.toString()
        }
        // A code made only of spaces counts as no code.
        assertEquals("请输入验证码", submit("  ", "newpass88", "newpass88"))
        assertTrue(save.isClickable)
        assertEquals("验证码错误，请重新输入", submit("12", "newpass88", "newpass88"))
        // Code 1234 passes here, so the warning is about the three-letter password.
        assertEquals("密码格式错误，请重新输入", submit("1234", "abc", "abc"))
        assertEquals("请输入相同的密码", submit("1234", "newpass88", "newpass89"))
        // Both "12" and "0000" bring the code error even with valid, matching passwords; only 1234
        // is accepted.
        assertEquals("验证码错误，请重新输入", submit("0000", "newpass88", "newpass88"))
        submit("1234", "newpass88", "newpass88")
        // A good submit closes the page and writes the new password into the member record.
        assertTrue(page.isFinishing)
        val me = StandIn.server.collections["members"]!!.first { it["phone"] == "13800138000" }
        assertEquals("newpass88", me["password"])

        account.findViewById<View>(R.id.btnLogoff).performClick()
        StandIn.idle(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        // Logoff ends with a toast, a cleared token, the member removed from the server and
        // LoginActivity started.
        assertEquals("注销成功", lastToast())
        assertFalse(TokenProvider.get().hasToken())
        assertFalse(StandIn.server.collections["members"]!!.any { it["phone"] == "13800138000" })
        assertEquals(LoginActivity::class.java.name, shadowOf(account).nextStartedActivity.component!!.className)
    }
}
