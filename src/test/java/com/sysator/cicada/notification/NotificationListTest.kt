/*
 * Checks the notification list against the StandIn server's "messages" collection. The default
 * view shows only unread items, and tapping a row's delete button, its content, or the menu's
 * mark-all-read item must change both the server records and the list. A second test switches the
 * title filter between read and all messages and fires delete-all-read, checking the request the
 * server recorded. The local helpers rebuild the rows from the RecyclerView on every call, so each
 * check sees the list after the last refresh.
 */
package com.sysator.cicada.notification

import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.tapPopupItem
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NotificationListTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    @Test
    fun unreadListOpenDeleteAndMarkAllRead() {
        StandIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(NotificationListAct::class.java, Intent(app, NotificationListAct::class.java)).setup().get()
        StandIn.idle(1)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun rows() = (0 until list.childCount).map { list.getChildAt(it) }
        fun titles() = rows().mapNotNull { it.findViewById<TextView>(R.id.txtNotificationTitle)?.text?.toString() }
        fun row(title: String) = rows().first { it.findViewById<TextView>(R.id.txtNotificationTitle)?.text == title }
        val inbox = StandIn.server.collections["messages"]!!
        // ReadStatus is held as a number, so the template turns it into text; for example, a Long
        // 1 reads as "1".
        fun readOf(id: String) = "${inbox.first { it["ID"] == id }["ReadStatus"]}"
        // The unread view must list exactly the titles whose ReadStatus is 0, in server order.
        assertEquals(inbox.filter { "${it["ReadStatus"]}" == "0" }.map { it["Title"] }, titles())
        assertTrue(titles().containsAll(listOf("任务通知", "日历通知", "审批通知")) && "系统通知" !in titles())

        row("日历通知").findViewById<TextView>(R.id.txtNotificationDelete).performClick()
        StandIn.idle(1)
        // Deleting m2's row removes the record from the server, not just from the screen.
        assertFalse(inbox.any { it["ID"] == "m2" })

        row("任务通知").findViewById<android.view.View>(R.id.layoutNotificationContent).performClick()
        StandIn.idle(1)
        // Opening a notification marks it read on the server and drops it from the unread list.
        assertEquals("1", readOf("m1"))
        assertFalse("任务通知" in titles())

        activity.findViewById<android.view.View>(R.id.iftActionFirst).performClick()
        StandIn.idle(1)
        tapPopupItem("全部标记为已读")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        StandIn.idle(1)
        // Once the dialog is confirmed, m4 is also read and the unread list is empty.
        assertEquals("1", readOf("m4"))
        assertEquals(emptyList<String>(), titles())
    }

    @Test
    fun readStateFilterAndDeleteAllRead() {
        StandIn.signIn()
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(NotificationListAct::class.java, Intent(app, NotificationListAct::class.java)).setup().get()
        StandIn.idle(1)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        fun titles() = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.txtNotificationTitle)?.text?.toString() }
        fun pick(flag: String) {
            activity.findViewById<android.view.View>(R.id.titleView).performClick()
            StandIn.idle(1)
            // This filter popup uses commonRecyclerView, not the default list id that tapPopupItem
            // expects.
            tapPopupItem(flag, R.id.commonRecyclerView)
            assertEquals(flag, activity.findViewById<TextView>(R.id.txtTitle).text.toString())
        }
        pick("已读通知")
        assertEquals(listOf("系统通知"), titles())
        pick("全部通知")
        // The all view lists every server message in server order, read or not.
        assertEquals(StandIn.server.collections["messages"]!!.map { it["Title"] }, titles())
        pick("已读通知")
        // the read list hides the menu button; its only item is "删除所有已读消息"
        assertEquals(android.view.View.GONE, activity.findViewById<android.view.View>(R.id.iftActionFirst).visibility)
        // performClick still fires on a GONE view, which reaches the delete-all-read item that
        // stays hidden on screen in this view.
        activity.findViewById<android.view.View>(R.id.iftActionFirst).performClick()
        StandIn.idle(1)
        tapPopupItem("删除所有已读消息")
        // The action is confirmed through the last request the server received.
        assertEquals("POST /messages/status/all", StandIn.server.requests.last())
    }
}
