/*
 * Drives the case-information screen of project p1 end to end under Robolectric. It hosts
 * ProjectInformationFragment in a bare FragmentActivity and follows the empty-state action into
 * RegistrationActivity, where a registration table is picked. It then replays the activity result
 * so the host starts CaseDetailEditWebViewActivity, and calls the page's callback by hand. The
 * StandIn server's collections are read to check what the chooser stored, and StandIn.idle(1)
 * follows each step that starts asynchronous work so the assertions see the settled screen.
 */
package com.sysator.cicada.lawcase.information

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.base.permission.PermissionTransformer
import com.sysator.cicada.main.tapPopupItem
import com.sysator.cicada.project.registration.RegistrationActivity
import com.sysator.cicada.tools.finance.cells
import com.sysator.cicada.tools.finance.lastToast
import com.sysator.cicada.tools.finance.tap
import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectInformationFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun chooseRegistrationTableThenSaveTheForm() {
        // Runs PermissionTransformer for project p1 and blocks on its first item, so that step for
        // the project is done before the fragment that shows it is created.
        Flowable.just(0).compose(PermissionTransformer<Int>("p1")).blockingFirst()
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val frag = ProjectInformationFragment.newInstance("p1")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, frag).commitNow()
        StandIn.idle(1)
        assertEquals("没有案情信息，选择登记表开始记录案情吧", frag.requireView().findViewById<TextView>(R.id.txtActionMessage).text.toString())
        frag.requireView().findViewById<View>(R.id.txtAction).tap()
        // The fragment starts RegistrationActivity from its host, and Robolectric only records the
        // intent, so the test builds the chooser from that intent itself.
        val chooser = Robolectric.buildActivity(RegistrationActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        StandIn.idle(1)
        chooser.findViewById<View>(R.id.titleView).performClick()
        // The official table group has no tables and answers with the empty-list toast. The test
        // then switches to the team group, where the civil-case table exists.
        tapPopupItem("官方案情登记表", R.id.commonRecyclerView)
        assertEquals("案情登记表为空", lastToast())
        chooser.findViewById<View>(R.id.titleView).performClick()
        tapPopupItem("团队案情登记表", R.id.commonRecyclerView)
        chooser.findViewById<RecyclerView>(R.id.recyclerView).cells(R.id.txtTitle).first { it.findViewById<TextView>(R.id.txtTitle).text == "民事案件登记表" }.performClick()
        chooser.findViewById<View>(R.id.iftActionRight).performClick()
        StandIn.idle(1)
        // Confirming the chooser stores one registration, and its TemplateID f1 is the id of the
        // table picked above.
        assertEquals(listOf("f1"), StandIn.server.collections["case_registrations"]!!.map { it["TemplateID"] })
        // Hands RESULT_OK back for the activity the host started for a result. The host reacts by
        // starting the editor, which the next lines pick up.
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, android.app.Activity.RESULT_OK, null)
        StandIn.idle(1)
        val editor = Robolectric.buildActivity(CaseDetailEditWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The editor's web view wraps a platform android.webkit.WebView, so its shadow can report
        // the last loaded URL and the registered JavaScript interfaces.
        val web = shadowOf(editor.findViewById<com.tencent.smtt.sdk.WebView>(R.id.webView).view as android.webkit.WebView)
        editor.findViewById<View>(R.id.iftActionRight).performClick()
        // Saving is left to the page: the right action loads javascript:Save() instead of storing
        // anything natively.
        assertEquals("javascript:Save()", web.lastLoadedUrl)
        // The activity registers itself as the page's "android" interface. Calling showMessage
        // directly plays the page's reply: an empty result toasts the failure text, and "success"
        // toasts the success text.
        val page = web.getJavascriptInterface("android") as CaseDetailEditWebViewActivity
        page.showMessage("")
        assertEquals("保存失败，请完善相关信息", lastToast())
        page.showMessage("success")
        assertEquals("保存成功", lastToast())
    }
}
