/*
 * Drives the customer screens end to end under Robolectric. From 客户管理 it opens a develop
 * customer's details and adds a contact through the contact editor. It then deletes the seeded
 * contact, checks that the last remaining contact cannot be deleted, and finally opens the
 * new-customer form to pick a customer kind and a tag. Each screen started for a result goes
 * through pick, which builds it from the intent its parent recorded, runs the test's actions on it
 * and delivers its result back to the parent before the test continues. The StandIn server's
 * customer collection feeds the screens and is also what the assertions inspect, and setUp cuts it
 * back to the seeded customers before each test.
 */
package com.sysator.cicada.tools.customer.contacts

import android.app.Activity
import android.content.DialogInterface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.contacts.createoredit.CreateOrEditContactsActivity
import com.sysator.cicada.tools.customer.create.CreateCustomerActivity
import com.sysator.cicada.tools.customer.custom_type.CustomTypeActivity
import com.sysator.cicada.tools.customer.details.CustomerDetailsActivity
import com.sysator.cicada.tools.customer.follow
import com.sysator.cicada.tools.customer.lastToast
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.tools.customer.openCell
import com.sysator.cicada.tools.customer.openCustomerManage
import com.sysator.cicada.tools.customer.startWithSeededCustomers
import com.sysator.cicada.tools.customer.tag.CustomerTagActivity
import com.sysator.cicada.xtablayout.XTabLayout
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

@RunWith(RobolectricTestRunner::class)
class CustomerContactsTest {

    @Before
    fun setUp() {
        // Drops customers added by other tests so the counts and rows below see only the seeded
        // data.
        startWithSeededCustomers()
    }

    /** Opens the screen [from] started for a result, lets [act] run on it, and hands its result back. */
    private fun <T : Activity> pick(from: Activity, type: Class<T>, act: T.() -> Unit): T {
        // Taking the next started-for-result intent consumes it, so each pick must match exactly
        // one startActivityForResult made by the parent.
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, request.intent.component!!.className)
        // The child is built from the parent's own intent, so it receives whatever extras the
        // parent passed.
        val child = Robolectric.buildActivity(type, request.intent).setup().get()
        StandIn.idle(1)
        child.act()
        StandIn.idle(1)
        // Robolectric finds the request code by matching the original intent, so the parent's
        // onActivityResult runs as if the child had really returned.
        shadowOf(from).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        StandIn.idle(1)
        return child
    }

    /**
     * True when the label's text carries a foreground colour span starting at its first character.
     * The text must be a Spanned, so a label holding plain text makes the cast throw instead of
     * returning false.
     */
    private fun Activity.red(id: Int) = findViewById<TextView>(id).text.let { t ->
        (t as Spanned).getSpans(0, t.length, ForegroundColorSpan::class.java).any { t.getSpanStart(it) == 0 } }

    /**
     * Sleeps 600 ms before each tap because the screens' single-click guard drops a second tap
     * within 500 ms of wall-clock time.
     */
    private fun Activity.tap(id: Int) { Thread.sleep(600); findViewById<View>(id).performClick(); StandIn.idle(1) }

    /**
     * Sets the text and then calls the field's focus-change listener as if focus had just left it.
     * The field must have that listener set.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).run { setText(text); onFocusChangeListener.onFocusChange(this, false) }

    /** Taps the name label of the contact row showing [name] (that label opens the editor). */
    private fun CustomerDetailsActivity.editContact(name: String) {
        Thread.sleep(600)
        // Matches only the contact-name value view, so another view showing the same name, such as
        // a header, is not picked.
        fun find(v: View): View? = if (v is TextView && v.text.toString() == name && v.id == R.id.txtContactsNameValue) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // Lays the whole window out first, so contact rows below the small test screen exist as
        // views before the search.
        val root = window.decorView.also { it.allTexts() }
        (find(root)!!.parent as View).findViewById<View>(R.id.txtContactsNameKey).performClick(); StandIn.idle(1)
    }

    @Test
    fun addAndDeleteContactsKeepingTheLastThenPickTagsAndCustomerKind() {
        val manage = openCustomerManage()
        manage.openCell("开发客户")
        val develop = manage.follow(DevelopCustomersActivity::class.java)
        develop.findViewById<View>(R.id.recyclerView).run { allTexts(); clickText("示例贸易有限公司") }
        val details = develop.follow(CustomerDetailsActivity::class.java)
        // Selects the second tab of the details screen; the next assertion expects the seeded
        // contact to be listed there.
        details.findViewById<XTabLayout>(R.id.tabLayout).getTabAt(1)!!.select(); StandIn.idle(1)
        assertTrue("王经理" in details.window.decorView.allTexts())

        // This tap is expected to start the contact editor for a result, which the following pick
        // consumes.
        details.tap(R.id.iftFloatingAction)
        pick(details, CreateOrEditContactsActivity::class.java) {
            // Confirming an empty editor must mark the name label, and after a name is typed the
            // phone label is marked next.
            tap(R.id.btnConfirm)
            assertTrue(red(R.id.txtContactsNameKey))
            type(R.id.editContactsNameValue, "李助理")
            tap(R.id.btnConfirm)
            assertTrue(red(R.id.txtContactsPhoneKey))
            // Neither failed confirm may reach the server; the contact endpoint is checked against
            // the server's request log.
            assertTrue(StandIn.server.requests.none { it.endsWith("/customer_manage/info/contact") })
            type(R.id.editContactsPhoneValue, "13700137099")
            type(R.id.editContactsPositionValue, "法务")
            tap(R.id.btnConfirm)
            // Only the third confirm, with name, phone and position filled, finishes the editor.
            assertTrue(isFinishing)
        }
        // After the result is handed back, the details screen lists both the old and the new
        // contact.
        assertTrue(details.window.decorView.allTexts().containsAll(listOf("王经理", "李助理", "13700137099", "法务")))

        // Opens the seeded contact in the editor, which is then asked to delete it.
        details.editContact("王经理")
        pick(details, CreateOrEditContactsActivity::class.java) {
            tap(R.id.btnDelete)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); StandIn.idle(1)
            assertEquals("删除联系人成功", lastToast())
        }
        val left = details.window.decorView.allTexts()
        assertTrue("李助理" in left)
        assertFalse("王经理" in left)
        // The server's record for customer 7001 must now hold just the added contact, so the
        // delete reached the stored data as well as the screen.
        assertEquals(listOf("李助理"), (StandIn.server.collections["crm_customers"]!!.first { it["id"] == "7001" }["contact_infos"] as List<Map<*, *>>).map { it["contact_name"] })
        details.editContact("李助理")
        // With only one contact left, the editor hides its delete button.
        pick(details, CreateOrEditContactsActivity::class.java) { assertEquals(View.GONE, findViewById<View>(R.id.btnDelete).visibility) }

        // The management screen is still alive behind the others, so its floating action opens the
        // create menu.
        manage.findViewById<View>(R.id.iftFloatingAction).performClick(); StandIn.idle(1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.clickText("新建开发客户")
        val create = manage.follow(CreateCustomerActivity::class.java)
        val form = create.findViewById<View>(R.id.recyclerView)
        // Lays out the form before clicking, since the customer-type label can sit below the
        // visible part of the test screen.
        form.allTexts(); create.findViewById<View>(R.id.txtCustomerTypeKey).performClick(); StandIn.idle(1)
        // Choosing the organisation option returns the kind to the form, which then shows 机构.
        pick(create, CustomTypeActivity::class.java) { findViewById<View>(R.id.txtOrganization).performClick() }
        assertTrue("机构" in form.allTexts())
        // Spaces this tap from the previous one on the form, so the single-click guard does not
        // drop it.
        Thread.sleep(600)
        create.findViewById<View>(R.id.layoutCustomerTag).performClick(); StandIn.idle(1)
        pick(create, CustomerTagActivity::class.java) {
            findViewById<View>(R.id.recyclerView).run { allTexts(); clickText("重点客户") }
            // The tag screen returns its choice only when its right-hand action is tapped, not
            // when a row is clicked.
            tap(R.id.iftActionRight)
        }
        assertTrue("重点客户" in form.allTexts())
    }
}
