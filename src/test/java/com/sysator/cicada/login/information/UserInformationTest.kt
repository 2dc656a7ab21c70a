/*
 * Checks the profile step that follows a first login. The member with phone 13800138000 is flagged
 * firstLogin, so the login shows UserInformationFragment. complete fills name, firm and password,
 * submits, and returns the error label's text. Three bad inputs are refused in turn. A valid one
 * writes name, lawFirmName and password into the member record, clears firstLogin and starts
 * MainActivity.
 */
package com.sysator.cicada.login.information

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.standin.FirmStatus
import com.sysator.cicada.submitLogin
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UserInformationTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun firstLoginCompletesTheProfileThenOpensMain() {
        StandIn.server.setFirmStatus(FirmStatus.PAID)
        val me = StandIn.server.collections["members"]!!.first { it["phone"] == "13800138000" }
        // Setting the flag on the member record before login is what routes the sign-in to the
        // profile page.
        me["firstLogin"] = true
        val activity = StandIn.openLogin()
        activity.findViewById<View>(R.id.diftUserAgreement).performClick()
        activity.submitLogin()

        // The fragment is looked up by its class's simple name, the tag it is added under.
        val page = activity.supportFragmentManager.findFragmentByTag(UserInformationFragment::class.java.simpleName)!!.requireView()
        fun complete(name: String, firm: String, password: String): String {
            page.findViewById<EditText>(R.id.editUsernameValue).setText(name)
            page.findViewById<EditText>(R.id.editOrganizationValue).setText(firm)
            page.findViewById<EditText>(R.id.editPasswordValue).setText(password)
            // Real time passes between submissions; the sleep puts 600 ms between each click and
            // the previous one.
            Thread.sleep(600)
            page.findViewById<View>(R.id.btnComplete).performClick()
            StandIn.idle(1)
            return page.findViewById<TextView>(R.id.txtErrorInfo).text.toString()
        }
        // " 王 " has three characters, so its refusal shows the surrounding spaces are not counted
        // toward the 2 to 6 range.
        assertEquals("请输入2-6字的姓名", complete(" 王 ", "明理律师事务所", "newpass88"))
        // A firm name made only of spaces counts as empty.
        assertEquals("请输入律所名称（不超过50字）", complete("王小明", "  ", "newpass88"))
        // "abc" fails the password format check, while "newpass88" passes it below.
        assertEquals("密码格式错误，请重新输入", complete("王小明", "明理律师事务所", "abc"))
        complete("王小明", "明理律师事务所", "newpass88")
        assertEquals(listOf("王小明", "明理律师事务所", "newpass88", false), listOf("name", "lawFirmName", "password", "firstLogin").map { me[it] })
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
