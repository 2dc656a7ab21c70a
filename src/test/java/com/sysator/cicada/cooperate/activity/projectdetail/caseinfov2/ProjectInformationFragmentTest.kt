/*
 * Tests the case-information tab of a project that starts with no sheet. The pick helper imports a
 * template through SelectCaseInformationTemplateDialog: an empty template is refused with a toast,
 * and a filled one creates a single sheet record in StandIn.server. Creating it also starts
 * CaseInformationEditWebViewActivity for a result, whose page is driven through the Robolectric
 * shadow of its WebView. The save action calls the page's Save(), and the reply through
 * showMessage decides the toast and whether the activity finishes, after which the result is
 * handed back so the tab reloads.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2

import android.app.Activity
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.activity.projectdetail.grant
import com.sysator.cicada.cooperate.activity.projectdetail.openProject
import com.sysator.cicada.cooperate.activity.projectdetail.toast
import com.sysator.cicada.tools.finance.texts
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ProjectInformationFragmentTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Opens the template dialog and switches to the given tab. It then forces a layout of the
     * template list, because the holder at position row exists only once laid out, clicks that
     * holder and imports. The newest dialog is taken in case earlier ones remain in the child
     * fragment manager.
     */
    private fun ProjectInformationFragment.pick(tab: Int, row: Int) {
        Thread.sleep(600)
        requireView().findViewById<View>(R.id.txtAction).performClick()
        StandIn.idle(1)
        val dialog = childFragmentManager.fragments.filterIsInstance<SelectCaseInformationTemplateDialog>().last()
        dialog.requireView().findViewById<View>(tab).performClick()
        StandIn.idle(1)
        val rv = dialog.requireView().findViewById<RecyclerView>(R.id.rvTemplate)
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.btnImport).performClick()
        StandIn.idle(1)
    }

    @Test
    fun emptySheetTakesAnOfficialTemplateThenIsEditedAndSavedInTheWebPage() {
        grant("PROJECT_CASE")
        val detail = openProject("张三合同纠纷案")
        detail.findViewById<ViewPager>(R.id.mViewPager).currentItem = 2
        StandIn.idle(1)
        val tab = detail.supportFragmentManager.fragments.filterIsInstance<ProjectInformationFragment>().single()
        assertTrue(tab.requireView().texts().toString(), "没有模板哦，快去选择一个模板吧" in tab.requireView().texts())

        // Row 0 of the official tab is an empty template, so nothing is stored and a toast
        // explains why. Row 1 yields one sheet for project 5001 with two content entries.
        tab.pick(R.id.tabOffical, 0)
        assertEquals("案情模板为空，试试其他模板吧", toast())
        tab.pick(R.id.tabOffical, 1)
        val sheet = StandIn.server.collections.getValue("case_sheets").single()
        assertEquals(listOf("5001", "民事案件登记表", 2), listOf(sheet["projectId"], sheet["templateName"], (sheet["content"] as List<*>).size))

        StandIn.idle(1)
        // The import started the web editor for a result, and its intent is replayed to build that
        // activity.
        val request = shadowOf(detail).nextStartedActivityForResult
        val edit = Robolectric.buildActivity(CaseInformationEditWebViewActivity::class.java, request.intent).setup().get()
        // The Tencent WebView's view is cast to the platform WebView so that its shadow can report
        // the last loaded URL and the registered JavaScript interfaces.
        val web = shadowOf(edit.findViewById<WebView>(R.id.webView).view as android.webkit.WebView)
        assertTrue(web.lastLoadedUrl, web.lastLoadedUrl.contains("caseId=5001") && web.lastLoadedUrl.contains("state=editor"))
        // The right-hand action does not save by itself; it loads javascript:Save() into the page.
        edit.findViewById<View>(R.id.iftActionRight).performClick()
        assertEquals("javascript:Save()", web.lastLoadedUrl)
        // The page answers its Save() through the "android" bridge.
        val page = web.getJavascriptInterface("android") as CaseInformationEditWebViewActivity
        page.showMessage("fail")
        assertEquals("保存失败，请完善相关信息", toast())
        page.showMessage("success")
        assertEquals("保存成功", toast())
        assertTrue(edit.isFinishing && shadowOf(edit).resultCode == Activity.RESULT_OK)

        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, null)
        StandIn.idle(1)
        // The reloaded sheet has content: the empty prompt gives way to the sheet's page.
        assertTrue(tab.requireView().texts().none { it.startsWith("没有模板") })
    }
}
