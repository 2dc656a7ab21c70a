/*
 * Tests the customer details screen reached from each customer list. The actions covered are the
 * registered-info page, conversion to signed, conflict search, moving into and out of the public
 * pool, transfer to another member, quick project creation, and editing a signed customer. It also
 * covers the enterprise lookup that fills the new-customer form. menu opens the action popup on a
 * details screen, and openRow opens a list row and follows it to its details. Child screens are
 * built from the intents their parent recorded, and their results are handed back with
 * receiveResult. Each change is checked both on screen and in the StandIn server's customer
 * collection.
 */
package com.sysator.cicada.tools.customer.details

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.cooperate.activity.create.CreateProjectActivity
import com.sysator.cicada.lawcase.create.project.conflict.ConflictActivity
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.tools.customer.change.tosigning.ChangeToSigningCustomerActivity
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.create.CreateCustomerActivity
import com.sysator.cicada.tools.customer.edit.EditCustomerActivity
import com.sysator.cicada.tools.customer.project.RelationProjectListActivity
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchActivity
import com.sysator.cicada.tools.customer.follow
import com.sysator.cicada.tools.customer.lastToast
import com.sysator.cicada.tools.customer.lists.contracted.ContractedCustomersActivity
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.tools.customer.lists.highseas.HighSeasCustomerActivity
import com.sysator.cicada.tools.customer.openCell
import com.sysator.cicada.tools.customer.openCustomerManage
import com.sysator.cicada.tools.customer.startWithSeededCustomers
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CustomerDetailsTest {

    @Before
    fun setUp() {
        // Resets customers to the seeded set, since both tests change stored type, principal or
        // name.
        startWithSeededCustomers()
    }

    /**
     * Opens the right-hand action popup and clicks the named item in it.
     */
    private fun CustomerDetailsActivity.menu(item: String) {
        Thread.sleep(600) // singleClick drops a second tap within 500 ms of wall-clock time
        findViewById<View>(R.id.iftActionRight).performClick(); StandIn.idle(1)
        // Lays out the popup content before searching, so items below the visible area can be
        // found.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.run { allTexts(); clickText(item) }
    }

    /**
     * Lays out the receiver's list, taps the row showing the name, and returns the details screen
     * that tap started.
     */
    private fun <T : Activity> T.openRow(name: String) = findViewById<View>(R.id.recyclerView).run { allTexts(); clickText(name) }.let { follow(CustomerDetailsActivity::class.java) }

    @Test
    fun detailsConversionsPoolAndEnterpriseLookup() {
        val manage = openCustomerManage()
        manage.openCell("开发客户")
        val develop = manage.follow(DevelopCustomersActivity::class.java)
        val details = develop.openRow("示例贸易有限公司")
        val root = details.window.decorView
        // The header is checked without a full layout, so these texts must sit in the first
        // screenful.
        assertTrue(root.texts().containsAll(listOf("客户详情", "示例贸易有限公司", "初步接触", "无")))
        // The action menu is visible for a develop customer; the steps below use it.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.iftActionRight).visibility)

        details.findViewById<View>(R.id.txtCustomerNameKey).performClick(); StandIn.idle(1)
        // Tapping the name label opens the registered-info screen, whose list is laid out in full
        // before reading it.
        val info = details.follow(CustomerInfoActivity::class.java)
        val registered = info.findViewById<View>(R.id.customInfoRecyclerView).allTexts()
        assertTrue(registered.containsAll(listOf("示例贸易有限公司", "周大海", "91440101MA5CXXXX1X", "500万元人民币", "广州市天河区示例路1号", "020-88886666", "货物进出口")))

        details.menu("转为签约客户")
        val toSigning = details.follow(ChangeToSigningCustomerActivity::class.java)
        assertEquals("转为签约客户", toSigning.findViewById<TextView>(R.id.iftTitle).text.toString())
        // Confirming the conversion without a status is refused with a toast, so nothing changes
        // on the server.
        toSigning.findViewById<View>(R.id.btnConfirm).performClick(); StandIn.idle(1)
        assertEquals("请选择客户状态", lastToast())

        details.menu("利冲检索")
        // Only the started intent is checked; the conflict screen itself is never built.
        assertEquals(ConflictActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)

        details.menu("投入公海")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); StandIn.idle(1)
        assertTrue(details.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(details).resultCode)
        // This map is the stored record itself, read again after the pool steps; those checks see
        // new values only if the server updates records in place.
        val customer = StandIn.server.collections["crm_customers"]!!.first { it["id"] == "7001" }
        assertEquals("1", "${customer["type"]}")

        // The pooled customer now appears in the pool list, and its details offer picking it back
        // in.
        manage.openCell("公海客户")
        val pool = manage.follow(HighSeasCustomerActivity::class.java)
        val pooled = pool.openRow("示例贸易有限公司")
        pooled.menu("公海挑入")
        assertTrue(pooled.isFinishing)
        // Picking back in restores type "2" and leaves member 2001 as the only principal.
        assertEquals(listOf("2", "2001"), listOf("${customer["type"]}", "${(customer["principal_infos"] as List<Map<*, *>>).single()["id"]}"))

        manage.openCell("签约客户")
        val signed = manage.follow(ContractedCustomersActivity::class.java).openRow("赵某")
        signed.menu("转移客户")
        // Transfer starts the member picker for a result. The picker is built by hand here, and
        // the request is answered directly with receiveResult.
        val request = shadowOf(signed).nextStartedActivityForResult
        val members = Robolectric.buildActivity(ProjectMemberActivity::class.java, request.intent).setup().get().also { StandIn.idle(1) }
        members.findViewById<View>(R.id.recyclerView).run { allTexts(); clickText("李律师") }
        // The picker returns the chosen member only when its right-hand action is tapped.
        Thread.sleep(600); members.findViewById<View>(R.id.iftActionRight).performClick(); StandIn.idle(1)
        shadowOf(signed).receiveResult(request.intent, shadowOf(members).resultCode, shadowOf(members).resultIntent); StandIn.idle(1)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); StandIn.idle(1)
        assertTrue(signed.isFinishing)
        assertEquals("2002", "${(StandIn.server.collections["crm_customers"]!!.first { it["id"] == "7002" }["principal_infos"] as List<Map<*, *>>).single()["id"]}")

        // Spaces this tap from the earlier taps on the management screen, since the single-click
        // guard drops taps less than 500 ms apart.
        Thread.sleep(600)
        manage.findViewById<View>(R.id.iftFloatingAction).performClick(); StandIn.idle(1)
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.clickText("新建开发客户")
        val create = manage.follow(CreateCustomerActivity::class.java)
        val form = create.findViewById<View>(R.id.recyclerView).also { it.allTexts() }
        // On the new-customer form the name label starts the enterprise search for a result,
        // rather than editing the name.
        create.findViewById<View>(R.id.txtCustomerNameKey).performClick(); StandIn.idle(1)
        val lookup = shadowOf(create).nextStartedActivityForResult
        val search = Robolectric.buildActivity(OrganizationSearchActivity::class.java, lookup.intent).setup().get()
        // Typing the query is enough to list the matching enterprises; no search button is
        // pressed.
        search.findViewById<EditText>(R.id.editSearchOrganization).setText("示例"); StandIn.idle(1)
        assertTrue(search.window.decorView.allTexts().containsAll(listOf("广州示例科技有限公司", "深圳示例物流有限公司")))
        search.window.decorView.clickText("广州示例科技有限公司")
        shadowOf(create).receiveResult(lookup.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent); StandIn.idle(1)
        // The chosen enterprise's registered details are copied into the form's fields.
        assertTrue(form.allTexts().containsAll(listOf("广州示例科技有限公司", "林晓峰", "91440106MA59XXXX2K", "1000万元人民币")))
    }

    @Test
    fun editSignedCustomerQuickProjectAndRelatedProjects() {
        val manage = openCustomerManage()
        manage.openCell("签约客户")
        val details = manage.follow(ContractedCustomersActivity::class.java).openRow("赵某")
        details.menu("编辑客户")
        // Peeks so the edit screen can still be followed, keeping the intent to return its result
        // to details afterwards.
        val request = shadowOf(details).peekNextStartedActivityForResult()
        val edit = details.follow(EditCustomerActivity::class.java)
        assertEquals("编辑签约客户", edit.findViewById<TextView>(R.id.iftTitle).text.toString())
        edit.findViewById<View>(R.id.recyclerView).allTexts()
        // The name change is committed by the field's focus-lost listener, not by setText alone.
        edit.findViewById<EditText>(R.id.editSigningCustomerNameValue).run { setText("赵某某"); onFocusChangeListener.onFocusChange(this, false) }
        edit.findViewById<View>(R.id.recyclerView).run { measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 20000) } // the save row is 0 px high: laid out only with room to spare
        Thread.sleep(600); edit.findViewById<View>(R.id.btnSubmit).performClick(); StandIn.idle(1)
        assertTrue(edit.isFinishing)
        assertEquals("赵某某", StandIn.server.collections["crm_customers"]!!.first { it["id"] == "7002" }["name"])
        // The result is handed back with null data; details must reload the customer from the
        // server to show the new name.
        shadowOf(details).receiveResult(request.intent, shadowOf(edit).resultCode, null); StandIn.idle(1)
        assertTrue(details.window.decorView.texts().contains("赵某某"))
        // Customer 7002 has one related project, which the relation screen lists.
        assertEquals("1", details.findViewById<TextView>(R.id.txtCustomerRelationValue).text.toString())
        details.findViewById<View>(R.id.txtCustomerRelationKey).performClick(); StandIn.idle(1)
        val related = details.follow(RelationProjectListActivity::class.java)
        assertTrue(related.findViewById<View>(R.id.rvOperation).allTexts().contains("张三合同纠纷案"))

        details.menu("快速立项")
        // Quick project creation asks for the project type in a second popup before starting the
        // create screen.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.run { allTexts(); clickText("民事诉讼") }
        assertEquals(CreateProjectActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }
}
