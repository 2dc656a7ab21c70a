/*
 * Follows civil-litigation project creation for a legacy-firm sign-in. The path runs from the main
 * screen's project tab, through the 全部 list's floating button and its 民事诉讼 popup item, into
 * CreateLitigationSpecialCounselorProjectActivity. Submit is refused first for a missing customer
 * and then for a missing opposing party. Once a customer and a team are picked through their own
 * screens and one party is typed, the new law_cases record is named after the customer and its id
 * is returned.
 */
package com.sysator.cicada.lawcase.create.synthesize

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.lawcase.create.project.customer.choice.ChoiceCustomerActivity
import com.sysator.cicada.lawcase.list.TabsFragment
import com.sysator.cicada.lawcase.team.TeamActivity
import com.sysator.cicada.main.openMainAfterSignIn
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.tools.finance.bindServices
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.signInLegacyFirm
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CreateLitigationSpecialCounselorProjectActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
        signInLegacyFirm()
    }

    @Test
    fun legacyListPlusOpensTheFormWhichAsksForCustomerThenOppositePartyAndCreatesTheProject() {
        val main = openMainAfterSignIn()
        main.findViewById<View>(R.id.tabProject).performClick()
        StandIn.idle(1)
        // The 全部 list is a child fragment of TabsFragment, found by that tag.
        val list = main.supportFragmentManager.fragments.first { it is TabsFragment }.childFragmentManager.findFragmentByTag("全部")!!
        list.requireView().findViewById<View>(R.id.iftFloatingAction).tap()
        StandIn.idle(1)
        tapPopupItem("民事诉讼")
        bindServices()
        // The form is built from the intent the popup tap started, after bindServices has run.
        val form = Robolectric.buildActivity(CreateLitigationSpecialCounselorProjectActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        StandIn.idle(1)
        assertEquals("新建民事诉讼项目", form.findViewById<TextView>(R.id.iftTitle).text.toString())
        val rows = form.findViewById<RecyclerView>(R.id.recyclerView)
        // An untouched form is refused for the customer first.
        rows.cells(R.id.btnSubmit)[0].findViewById<View>(R.id.btnSubmit).tap()
        assertEquals("请创建或者选择客户", lastToast())

        // pick() taps the given row, builds the started screen, lets choose() make a selection,
        // confirms, and hands the result back to the form.
        fun <T : Activity> pick(cls: Class<T>, row: Int, choose: T.() -> Unit) {
            rows.cells(row)[0].findViewById<View>(row).tap()
            val pick = shadowOf(form).nextStartedActivityForResult
            // delivered as a device does, through a parcel (the extras are not the caller's own lists)
            val sent = Parcel.obtain().run { pick.intent.writeToParcel(this, 0); setDataPosition(0); Intent.CREATOR.createFromParcel(this).also { recycle() } }
            // The class loader lets the copied extras unparcel into the app's own types.
            sent.setExtrasClassLoader(cls.classLoader)
            val screen = Robolectric.buildActivity(cls, sent).setup().get()
            StandIn.idle(1)
            screen.choose()
            screen.findViewById<View>(R.id.iftActionRight).tap()
            // The original request intent is passed back so Robolectric can match the result to
            // the form's request.
            shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(screen).resultIntent)
            StandIn.idle(1)
        }
        // row() taps the first cell whose txtName equals the given text and throws if none does.
        fun RecyclerView.row(text: String) = cells(R.id.txtName).first { it.findViewById<TextView>(R.id.txtName).text == text }.tap()
        pick(ChoiceCustomerActivity::class.java, R.id.iftChoiceCustomers) { findViewById<RecyclerView>(R.id.recyclerView).row("示例贸易有限公司") }
        pick(TeamActivity::class.java, R.id.layoutTeamAffiliate) { findViewById<RecyclerView>(R.id.recyclerView).row("诉讼一部") }
        // With a customer and a team set, the opposing party is what is now missing.
        rows.cells(R.id.btnSubmit)[0].findViewById<View>(R.id.btnSubmit).tap()
        assertEquals("请填写对方当事人", lastToast())
        val parties = rows.cells(R.id.llcAddOppositePersonal)[0].findViewById<ViewGroup>(R.id.llcAddOppositePersonal)
        // The form starts with exactly one blank opposing-party entry.
        assertEquals(1, parties.childCount)
        parties.getChildAt(0).findViewById<EditText>(R.id.editOtherPartyValue).setText("某某科技有限公司")
        rows.cells(R.id.btnSubmit)[0].findViewById<View>(R.id.btnSubmit).tap()
        StandIn.idle(1)
        assertEquals("项目申请成功", lastToast())
        val created = StandIn.server.collections["law_cases"]!!.last()
        // No project name is typed, and the created record takes the picked customer's name.
        assertEquals(listOf("示例贸易有限公司", listOf("某某科技有限公司")), listOf(created["name"], created["opposite_infos"]))
        // The form returns the created record's id under the projectId extra.
        assertEquals(created["id"], shadowOf(form).resultIntent.getStringExtra("projectId"))
    }
}
