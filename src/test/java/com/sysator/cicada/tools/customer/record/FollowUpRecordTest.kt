/*
 * Tests follow-up records from the management screen's due list through to the record feed. A
 * record is refused for missing content and then for a customer without contacts. A record for a
 * customer with two contacts is saved after picking the second contact, a behaviour and the next
 * follow-up time. On the feed, a comment and a reply are added, and then the reply is deleted. Two
 * customers due today are added to the StandIn server so they appear in the due list. The stored
 * record and the server's request log confirm what the screens did.
 */
package com.sysator.cicada.tools.customer.record

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.comment.CommentOrReplyActivity
import com.sysator.cicada.tools.customer.contacts.list.ChoiceContactsActivity
import com.sysator.cicada.tools.customer.follow
import com.sysator.cicada.tools.customer.lastToast
import com.sysator.cicada.tools.customer.lists.followrecord.FollowUpRecordActivity
import com.sysator.cicada.tools.customer.openCell
import com.sysator.cicada.tools.customer.openCustomerManage
import com.sysator.cicada.tools.customer.record.create.CreateSituationRecordActivity
import com.sysator.cicada.tools.customer.startWithSeededCustomers
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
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
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class FollowUpRecordTest {

    @Before
    fun setUp() {
        // Resets customers to the seeded set; the two added below are appended to that.
        startWithSeededCustomers()
    }

    /** Opens the screen [from] started for a result, lets [act] finish it, and hands the result back. */
    private fun <T : Activity> pick(from: Activity, type: Class<T>, act: T.() -> Unit): T {
        // Consumes the next for-result intent of the parent and checks it targets the expected
        // screen.
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, request.intent.component!!.className)
        val child = Robolectric.buildActivity(type, request.intent).setup().get()
        StandIn.idle(1)
        child.act()
        StandIn.idle(1)
        // Hands the child's result code and data back, matched to the request by its original
        // intent.
        shadowOf(from).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        StandIn.idle(1)
        return child
    }

    /**
     * Commits the text by calling the field's focus-lost listener directly, which needs that
     * listener to be set.
     */
    private fun EditText.type(text: String) { setText(text); onFocusChangeListener.onFocusChange(this, false) }

    /**
     * Waits 600 ms before each tap because the single-click guard drops taps less than 500 ms
     * apart.
     */
    private fun Activity.tap(id: Int) { Thread.sleep(600); findViewById<View>(id).performClick(); StandIn.idle(1) }

    /**
     * Builds a customer record due for follow-up today, so it appears in the management screen's
     * list. Contact ids are the customer id followed by the contact's index, so customer 96's
     * second contact gets "961".
     */
    private fun customer(id: String, name: String, contacts: List<Pair<String, String>>) = mutableMapOf<String, Any?>("id" to id, "name" to name, "type" to 2,
        "principal_infos" to listOf(mapOf("id" to "2001", "username" to "张律师")),
        "contact_infos" to contacts.mapIndexed { i, (n, p) -> mapOf("contact_id" to "${id}$i", "contact_name" to n, "contact_phone" to p) },
        "record_infos" to mapOf("record_time" to "2024-01-01T09:00:00", "record_next_time" to "${LocalDate.now()}T09:30:00"))

    @Test
    fun recordAFollowUpThenCommentReplyAndDeleteTheReply() {
        // Adds one customer with no contacts and one with two, to test both the contact check and
        // picking the second contact.
        StandIn.server.collections["crm_customers"]!!.addAll(listOf(customer("95", "无联系人公司", emptyList()),
            customer("96", "两联系人公司", listOf("王五" to "13700137011", "李四" to "13700137012"))))
        val manage = openCustomerManage()
        val list = manage.findViewById<View>(R.id.recyclerView)
        // Lays out the due list first, because the added rows can sit below the test screen;
        // tapping a row opens the record screen for that customer.
        list.allTexts(); list.clickText("无联系人公司")
        val bare = manage.follow(CreateSituationRecordActivity::class.java)
        bare.tap(R.id.btnConfirm)
        // The toast text is asserted exactly as the screen shows it.
        assertEquals("请请输入跟进内容", lastToast())
        bare.findViewById<EditText>(R.id.editInputContent).type("电话沟通")
        // Typed content activates the confirm button, but the missing contact still blocks the
        // save.
        assertTrue(bare.findViewById<View>(R.id.btnConfirm).isActivated)
        bare.tap(R.id.btnConfirm)
        assertEquals("请选择联系人", lastToast())

        Thread.sleep(600)
        list.allTexts(); list.clickText("两联系人公司")
        val record = manage.follow(CreateSituationRecordActivity::class.java)
        // The customer's first contact is preselected, so picking the second one shows that the
        // choice replaces it.
        assertEquals("王五", record.findViewById<TextView>(R.id.txtContactsValue).text.toString())
        record.tap(R.id.txtContactsKey)
        pick(record, ChoiceContactsActivity::class.java) { findViewById<View>(R.id.recyclerView).run { allTexts(); clickText("李四 (13700137012)") } }
        record.tap(R.id.txtRecordBehaviorKey)
        // The behaviour chosen here is stored as record_way "3" in the assertion below.
        pick(record, SingleChoiceActivity::class.java) { window.decorView.clickText("拜访") }
        // The next follow-up time is taken in two dialogs, a date picker and then a time picker.
        record.tap(R.id.txtNextFollowUpKey)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2025, 5, 18); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }; StandIn.idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(15, 30); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }; StandIn.idle()
        // 18 June 2025 at 15:30 shows as 2025.06.18 15:30 and is stored as 2025-06-18T15:30:00.
        assertEquals("2025.06.18 15:30", record.findViewById<TextView>(R.id.txtNextFollowUpValue).text.toString())
        // Typed as a user does: the field keeps its focus when confirm is tapped.
        record.findViewById<EditText>(R.id.editInputContent).run { requestFocus(); setText("上门拜访，商定合同条款") }
        // Saves with the content field still focused, so the screen must read the text on confirm
        // without a focus-lost event.
        record.tap(R.id.btnConfirm)
        assertTrue(record.isFinishing)
        val saved = StandIn.server.collections["crm_records"]!!.single()
        // Numbers are read as strings and a trailing ".0" is removed, so values stored as doubles,
        // such as 3.0, compare as "3".
        assertEquals(listOf("96", "上门拜访，商定合同条款", "3", "961", "李四", "13700137012", "2025-06-18T15:30:00"),
            listOf("customer_id", "content", "record_way", "contact_id", "contact_name", "contact_phone", "record_next_time").map { "${saved[it]}".removeSuffix(".0") })

        // The feed shows the new record with its behaviour, contact and next follow-up time.
        manage.openCell("跟进记录")
        val feed = manage.follow(FollowUpRecordActivity::class.java)
        val root = feed.window.decorView
        assertTrue(root.allTexts().containsAll(listOf("#记录行为(拜访)", "上门拜访，商定合同条款", "联系人: 李四(13700137012)", "下次跟进时间: 2025-06-18 15:30:00")))
        // The comment button opens CommentOrReplyActivity titled 评论. The new comment shows under
        // the signed-in user's name.
        Thread.sleep(600); feed.findViewById<View>(R.id.iftCommentOrReply).performClick(); StandIn.idle(1)
        pick(feed, CommentOrReplyActivity::class.java) {
            assertEquals("评论", findViewById<TextView>(R.id.iftTitle).text.toString())
            findViewById<EditText>(R.id.editInput).type("跟进及时"); tap(R.id.btnConfirm)
        }
        assertTrue(root.allTexts().containsAll(listOf("张律师", "跟进及时")))
        Thread.sleep(600)
        // Tapping the comment's text opens the same screen as a reply, with a hint naming the
        // comment's author.
        root.clickText("跟进及时")
        pick(feed, CommentOrReplyActivity::class.java) {
            assertEquals(listOf("回复", "回复张律师："), listOf(findViewById<TextView>(R.id.iftTitle).text.toString(), findViewById<EditText>(R.id.editInput).hint.toString()))
            findViewById<EditText>(R.id.editInput).run { requestFocus(); setText("收到") }; tap(R.id.btnConfirm)
        }
        // The reply appears as author replying to author, since the same user wrote both.
        assertTrue(root.allTexts().containsAll(listOf("张律师回复张律师:", "收到")))

        // Finds the view showing exactly the given text anywhere under the view it starts from.
        fun find(v: View, t: String): View? = if (v is TextView && v.text.toString() == t) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), t) } }
        (find(root, "收到")!!.parent as View).performLongClick(); StandIn.idle(1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.run { allTexts(); clickText("删除") }
        // Only the reply goes; the comment it answered stays.
        val after = root.allTexts()
        assertTrue("跟进及时" in after)
        assertFalse("收到" in after)
        // The server's request log must show a DELETE on the record-message path, so the removal
        // did not stay on screen only.
        assertTrue(StandIn.server.requests.contains("DELETE /customer_manage/info/record/message"))
    }
}
