/*
 * Exercises the case-source notice switch of SettingAct against the sysconfig record held by
 * StandIn.server. Flipping the switch opens a SimpleMessageDialog tagged "offDialog" or
 * "onDialog". Cancelling keeps both the switch and the record as they were; confirming writes "0"
 * or "1" to configValue and updates the label. A second activity opened afterwards must read the
 * stored value back, so the state it shows comes from the server, not from the first screen.
 */
package com.sysator.cicada.setting

import android.content.Intent
import android.widget.TextView
import com.kyleduo.switchbutton.SwitchButton
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingActTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    private fun open() = Robolectric.buildActivity(SettingAct::class.java, Intent(RuntimeEnvironment.getApplication(), SettingAct::class.java))
        .setup().get().also { StandIn.idle(1) }

    /**
     * idle(1) after the click lets the dialog's fragment transaction run so findFragmentByTag can
     * see it. The button argument is the id of the dialog TextView to press.
     */
    private fun SettingAct.flipAndAnswer(tag: String, button: Int) {
        Thread.sleep(600)
        findViewById<SwitchButton>(R.id.settingNotice).performClick()
        StandIn.idle(1)
        val dialog = supportFragmentManager.findFragmentByTag(tag) as SimpleMessageDialog
        dialog.dialog!!.findViewById<TextView>(button).performClick()
        StandIn.idle(1)
    }

    @Test
    fun caseSourceNoticeSwitchConfirmedAndReadBack() {
        StandIn.signIn()
        // single() requires exactly one sysconfig record after signIn. The test keeps this map and
        // reads it after each answer to see what the screen wrote.
        val config = StandIn.server.collections["sysconfig"]!!.single()
        val activity = open()
        val switch = activity.findViewById<SwitchButton>(R.id.settingNotice)
        val value = activity.findViewById<TextView>(R.id.mTvNoticeValue)
        assertTrue(switch.isChecked)
        assertEquals("开", value.text.toString())

        activity.flipAndAnswer("offDialog", R.id.txt_negative)
        assertTrue(switch.isChecked)
        assertEquals("1", config["configValue"])

        activity.flipAndAnswer("offDialog", R.id.txt_positive)
        assertEquals("0", config["configValue"])
        assertEquals("关", value.text.toString())

        val again = open()
        assertFalse(again.findViewById<SwitchButton>(R.id.settingNotice).isChecked)
        again.flipAndAnswer("onDialog", R.id.txt_positive)
        assertEquals("1", config["configValue"])
        assertEquals("开", again.findViewById<TextView>(R.id.mTvNoticeValue).text.toString())
    }
}
