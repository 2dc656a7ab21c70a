/*
 * Runs the project chat end to end. It signs in, starts the SDK and the IM client, opens project
 * c1's hub and opens CommunicateActivity from its right title action. The client chat shows
 * history and an unread count that leads to the read-state screen. The team chat refuses a blank
 * message, sends a real one to the server, and shows a message that the server pushes over the
 * websocket. Started activities are found by class in the application's queue, since other starts
 * may be queued ahead of them.
 */
package com.sysator.cicada.chat

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.chat.customer.customer_new.CustomerChatFragment
import com.sysator.cicada.chat.readstate.ReadActivity
import com.sysator.cicada.chat.team.TeamChatFragment
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.lawcase.openProjectHub
import com.sysator.cicada.standin.ImStandIn
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ProjectChatTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The IM endpoint is created first; StandIn.start then points cicada.im.url at its port.
        ImStandIn.instance
        StandIn.start()
    }

    /**
     * Pops started intents until one names cls. The sequence ends when the queue returns null, so
     * first throws if no intent matches.
     */
    private fun started(cls: Class<*>): Intent =
        generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == cls.name }

    @Test
    fun chatWithClientAndTeam() {
        // Signing in comes first, so the SDK start and the forced IM init that follow run with a
        // stored session.
        StandIn.signIn()
        (app as CicadaApp).initSDKAfterPrivacyAgreedImmediately()
        // IMHelper is process-wide: an earlier test's forced logout may have closed its connection
        IMHelper.getInstance().initIm(app, true)
        val detail = openProjectHub("c1", "赵某劳动争议仲裁")
        detail.findViewById<View>(R.id.iftActionRight).performClick()
        // CommunicateActivity is started from the hub through the application, so its intent is
        // taken from the shared queue by class.
        val chat = Robolectric.buildActivity(CommunicateActivity::class.java, started(CommunicateActivity::class.java)).setup().get()
        StandIn.idle(1)
        val fragments = chat.supportFragmentManager.fragments

        // client chat: the history, one member has not read the client's message yet
        val client = fragments.first { it is CustomerChatFragment }.requireView()
        // containsAll lets the view hold other texts too; 1人未读 shows that one member has not read
        // the client's message.
        assertTrue(client.texts().containsAll(listOf("赵某", "仲裁开庭时间定了吗？", "1人未读")))
        client.findViewById<View>(R.id.tv_read).performClick()
        val read = Robolectric.buildActivity(ReadActivity::class.java, started(ReadActivity::class.java)).setup().get()
        StandIn.idle(1)
        // The tab labels carry the counts, and each tab's fragment lists one member as a name and
        // phone pair.
        assertEquals(listOf("已读(1)", "未读(1)"), read.findViewById<View>(R.id.tabLayout).texts())
        assertEquals(listOf(listOf("张律师", "13800138000"), listOf("李律师", "13900139000")),
            read.supportFragmentManager.fragments.map { it.requireView().texts() })

        // team chat: history, sending (not an empty message), and a teammate's message over IM
        chat.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
        StandIn.idle(1)
        // The fragment list read earlier still holds the team fragment, which is laid out once the
        // pager moves to page 1.
        val team = fragments.first { it is TeamChatFragment }.requireView()
        assertTrue(team.texts().contains("证据目录已上传"))
        val input = team.findViewById<EditText>(R.id.edtMessage)
        // Whitespace only: the send is expected to make no POST /messages/contact/talk request,
        // which server.requests would record.
        input.setText("  ")
        team.findViewById<View>(R.id.txtSend).performClick()
        StandIn.idle(1)
        assertTrue(StandIn.server.requests.none { it == "POST /messages/contact/talk" })
        input.setText("已收到，明天整理")
        team.findViewById<View>(R.id.txtSend).performClick()
        StandIn.idle(1)
        // After a real send the input is cleared, the message shows in the team list, and it is
        // the last of the server's chat_messages.
        assertEquals("", input.text.toString())
        assertTrue(team.texts().contains("已收到，明天整理"))
        assertEquals("已收到，明天整理", StandIn.server.collections["chat_messages"]!!.last()["Content"])

        // say pushes a message for c1 through the IM connection rather than through a request the
        // app makes.
        StandIn.server.say("2002", "c1", "开庭定在下周三")
        // the websocket delivers on its own thread
        StandIn.waitFor { team.texts().contains("开庭定在下周三") }
    }
}
