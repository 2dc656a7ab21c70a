/*
 * Tests the new develop-customer form from 客户管理 through each validation step to a saved customer
 * that shows up in the develop list. The test submits or types, then reads the latest toast. It
 * fills one more field after each message and picks the customer kind and status on child screens
 * via pick. The saved record is read back from the StandIn server's customer collection. The
 * create request is handed back to the management screen before the list is opened.
 */
package com.sysator.cicada.tools.customer.create

import android.app.Activity
import android.widget.EditText
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.custom_type.CustomTypeActivity
import com.sysator.cicada.tools.customer.follow
import com.sysator.cicada.tools.customer.lastToast
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.tools.customer.openCell
import com.sysator.cicada.tools.customer.openCustomerManage
import com.sysator.cicada.tools.customer.startWithSeededCustomers
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CreateCustomerTest {

    @Before
    fun setUp() {
        // Resets the customer collection to the seeded customers, so the single saved customer
        // named below is the one this test made.
        startWithSeededCustomers()
    }

    /** Opens the screen [from] started for a result, lets [act] choose, and hands the result back. */
    private fun <T : Activity> pick(from: Activity, type: Class<T>, act: T.() -> Unit) {
        // Consumes the pending for-result intent and checks which screen it targets before
        // building that screen from it.
        val request = shadowOf(from).nextStartedActivityForResult
        assertEquals(type.name, request.intent.component!!.className)
        val child = Robolectric.buildActivity(type, request.intent).setup().get()
        StandIn.idle(1)
        child.act()
        StandIn.idle(1)
        // Delivers the child's result code and data to the form's onActivityResult, matched by the
        // original request intent.
        shadowOf(from).receiveResult(request.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        StandIn.idle(1)
    }

    /** A view of the form, with the whole form laid out first (the test screen shows only its top). */
    private fun <V : View> Activity.field(id: Int): V {
        // A RecyclerView creates views only for rows it lays out, so the form is measured at full
        // length before the lookup.
        findViewById<View>(R.id.recyclerView).allTexts()
        return findViewById(id)
    }

    private fun Activity.type(id: Int, text: String) = field<EditText>(id).run {
        // Runs the field's focus-lost listener after setting the text; the name checks below show
        // their toasts at this point, not on submit.
        setText(text); onFocusChangeListener.onFocusChange(this, false); StandIn.idle(1)
    }

    private fun Activity.submit(): String? {
        // Waits before the tap because the submit button's single-click guard ignores taps less
        // than 500 ms apart.
        Thread.sleep(600) // singleClick drops a second tap within 500 ms of wall-clock time
        field<View>(R.id.btnSubmit).performClick()
        StandIn.idle(1)
        // Returns the latest toast shown so far, so a submit that shows none returns an earlier
        // message; the final submit ignores the value.
        return lastToast()
    }

    @Test
    fun developCustomerFormChecksThenSavesAndShowsInItsList() {
        val manage = openCustomerManage()
        manage.findViewById<View>(R.id.iftFloatingAction).performClick()
        StandIn.idle(1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.clickText("新建开发客户")
        // Peeks rather than takes, leaving the request for follow to consume while keeping its
        // intent to answer the management screen later.
        val request = shadowOf(manage).peekNextStartedActivityForResult()
        val create = manage.follow(CreateCustomerActivity::class.java)
        assertEquals("请输入客户名称", create.submit())

        create.field<View>(R.id.txtCustomerTypeKey).performClick()
        // Choosing the personal kind switches on the natural-person name rules that the next three
        // names exercise.
        pick(create, CustomTypeActivity::class.java) { findViewById<View>(R.id.txtPersonal).performClick() }
        create.type(R.id.editCustomerNameValue, "广东王五")
        assertEquals("*自然人客户名称不能以一级行政区划地域名称开头", lastToast())
        create.type(R.id.editCustomerNameValue, "王五贸易公司")
        assertEquals("*自然人客户名称不能以【公司/机构/集团】结尾", lastToast())
        create.type(R.id.editCustomerNameValue, "王五")
        // Once an acceptable name is in, the form's next complaint is the missing status.
        assertEquals("请选择客户状态", create.submit())

        create.field<View>(R.id.txtCustomerStatusKey).performClick()
        pick(create, SingleChoiceActivity::class.java) { window.decorView.clickText("初步接触") }
        // The form checks status, then contact, then phone, one message per submit.
        assertEquals("联系人不能为空", create.submit())
        create.type(R.id.editContactsValue, "王五")
        assertEquals("联系电话不能为空", create.submit())
        create.type(R.id.editContactPhoneValue, "13700137005")
        create.submit()
        assertTrue(create.isFinishing)
        // single fails if the form saved the customer twice or not at all.
        val saved = StandIn.server.collections["crm_customers"]!!.single { it["name"] == "王五" }
        // The type is turned into a string, so the check holds whether the server stored it as a
        // number or as text.
        assertEquals(listOf("21", "2"), listOf(saved["status_id"], "${saved["type"]}"))

        // Tells the management screen the create succeeded, as the system would when the form
        // finishes.
        shadowOf(manage).receiveResult(request.intent, Activity.RESULT_OK, null)
        manage.openCell("开发客户")
        val develop = manage.follow(DevelopCustomersActivity::class.java)
        // The develop list shows the new customer with the status chosen on the
        // SingleChoiceActivity screen.
        assertTrue(develop.findViewById<View>(R.id.recyclerView).allTexts().containsAll(listOf("王五", "初步接触")))
    }
}
