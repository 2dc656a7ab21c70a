/*
 * Drives a person customer's creation from a project's customer tab from start to finish. The
 * project detail screen opens the customer editor, which opens the creation form for a result, and
 * the test builds each screen by hand from the intent its caller started. The form is checked step
 * by step through the toasts that submit returns. The test then checks the record stored in
 * StandIn.server, hands the result back to the editor, and expects the editor's list and customer
 * picker to show the new name.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

import android.app.Activity
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.customer.EditCustomerActivity
import com.sysator.cicada.cooperate.activity.projectdetail.customer.ProjectCustomerFragment
import com.sysator.cicada.cooperate.activity.projectdetail.grant
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.tapText
import com.sysator.cicada.cooperate.activity.projectdetail.toast
import com.sysator.cicada.tools.finance.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 1600dp height qualifier gives a tall screen, so rows looked up by position have room to be
 * laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CreateCustomerActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Taps the form's ✓ action and returns the text of the newest toast. The 600 ms wait keeps
     * this tap more than the 500 ms tap spacing noted in tapText away from the previous one, so it
     * is not dropped.
     */
    private fun CreateCustomerActivity.submit(): String {
        Thread.sleep(600)
        findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        return toast()
    }

    /**
     * Lays the list out in a 1000×2000 box before the lookup, because
     * findViewHolderForAdapterPosition only finds holders that are laid out. A row outside that
     * box gives null, and the !! then throws.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(0, 0); layout(0, 0, 1000, 2000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun personCustomerNeedsNameAndDistinctContactsThenJoinsTheProjectCustomers() {
        grant("EDIT_CUSTOMER")
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 1
        StandIn.idle(1)
        // Page 1 of the pager holds the customer fragment. Its edit button starts
        // EditCustomerActivity for a result, and that intent is replayed to build the editor.
        detail.supportFragmentManager.fragments.filterIsInstance<ProjectCustomerFragment>().single().requireView().findViewById<View>(R.id.iftEdit).performClick()
        val edit = Robolectric.buildActivity(EditCustomerActivity::class.java, shadowOf(detail).nextStartedActivityForResult.intent).setup().get()
        StandIn.idle(1)
        edit.findViewById<View>(R.id.iftCreateCustomer).performClick()
        // The request is kept so that the creation result can later be handed back to the editor
        // with the same intent.
        val request = shadowOf(edit).nextStartedActivityForResult
        val create = Robolectric.buildActivity(CreateCustomerActivity::class.java, request.intent).setup().get()
        StandIn.idle(1)

        // The person tab is chosen first. With no name entered yet, the first ✓ stops at the name
        // check.
        create.findViewById<View>(R.id.tvTabPerson).performClick()
        StandIn.idle(1)
        assertEquals("请输入客户名称", create.submit())
        create.findViewById<EditText>(R.id.etPersonalName).setText("赵六")
        val contacts = create.findViewById<RecyclerView>(R.id.rvContactList)
        contacts.row(0).findViewById<EditText>(R.id.etContactName).setText("赵六")
        contacts.row(0).findViewById<EditText>(R.id.etContactNumber).setText("13900139000")
        // The action button on row 0 adds a second contact row, so the next ✓ asks for contact 2's
        // name.
        contacts.row(0).findViewById<View>(R.id.iftAction).performClick()
        assertEquals("请输入联系人2的姓名", create.submit())
        contacts.row(1).findViewById<EditText>(R.id.etContactName).setText("赵六")
        // A contact with a name but no number gets its number label marked red, on every tap of ✓.
        repeat(2) {
            assertEquals("请输入联系人2的联系电话", create.submit())
            val numberKey = contacts.row(1).findViewById<TextView>(R.id.tvContactNumberKey).text as Spanned
            assertTrue(numberKey.getSpans(0, numberKey.length, ForegroundColorSpan::class.java).any { numberKey.getSpanStart(it) == 0 })
        }
        contacts.row(1).findViewById<EditText>(R.id.etContactNumber).setText("13900139000")
        // Contact 2 now repeats contact 1's name and number, which the form rejects as a
        // duplicate. A different number lets it pass.
        assertEquals("联系人赵六已存在，请勿重复添加", create.submit())
        contacts.row(1).findViewById<EditText>(R.id.etContactNumber).setText("13900139001")

        // A participant is picked from the firm's lawyers.
        create.findViewById<View>(R.id.tvCustomerParticipantPerson).performClick()
        StandIn.idle(1)
        val picker = create.supportFragmentManager.findFragmentByTag("SelectMemberDialog") as DialogFragment
        // row(0) forces the member list to lay out before tapText searches its children for 李律师.
        picker.requireView().findViewById<RecyclerView>(R.id.rvMember).apply { row(0) }.tapText("李律师")
        picker.requireView().findViewById<View>(R.id.btnConfirm).performClick()
        StandIn.idle(1)
        Thread.sleep(600)
        // Tapped directly rather than through submit, because success is checked in the stored
        // record and the activity result instead of a toast.
        create.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        // The last record in crm_customers is the one just saved. The expected principal 2001 is
        // the seeded member that grant edits, and 2002 is the participant id the picked 李律师 row
        // must yield.
        val saved = StandIn.server.collections.getValue("crm_customers").last()
        assertEquals(listOf("赵六", "2", listOf("2001"), listOf("2002")), listOf(saved["name"], saved["customer_max_category"], saved["principal_ids"], saved["participant_ids"]))
        assertTrue(create.isFinishing && shadowOf(create).resultCode == Activity.RESULT_OK)

        // Handing the creation result back to the editor is what the next assertion relies on to
        // find the new name in its customer list.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(create).resultIntent)
        StandIn.idle(1)
        val customers = edit.findViewById<RecyclerView>(R.id.rvCustomerList).apply { row(0) }.texts()
        assertTrue(customers.toString(), "赵六" in customers)
        // The picker of existing customers finds the one just created.
        edit.findViewById<View>(R.id.iftSelectCustomer).performClick()
        Thread.sleep(1200)
        StandIn.idle(2)
        val existing = (edit.supportFragmentManager.findFragmentByTag("SelectCustomerDialog") as DialogFragment).requireView().findViewById<RecyclerView>(R.id.rvCustomer).apply { row(0) }.texts()
        assertTrue(existing.toString(), "赵六" in existing)
    }
}
