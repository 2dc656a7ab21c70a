/*
 * Covers the agency-fee calculator's location step and fee brackets. The first test searches the
 * location list, with both matching and empty searches, and picks a province. It hands that pick
 * back to the input screen by hand, then calculates a civil fee range. The second test scrolls the
 * grouped location list and checks that the side bar follows the group at the top. Both grant fine
 * location first and open the list from the input's location panel.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.tools.calculator.agencyfee.location.LocationListActivity
import com.sysator.cicada.tools.calculator.agencyfee.output.AgencyFeeResultActivity
import com.sysator.cicada.tools.calculator.fromHome
import com.sysator.cicada.tools.calculator.next
import com.sysator.cicada.tools.calculator.tap
import com.sysator.cicada.tools.calculator.text
import com.sysator.cicada.view.NewSideBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AgencyFeeActivityTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /**
     * Reads what a RecyclerView shows after laying it out at 1080 x 4000, because rows are only
     * attached once it has been laid out.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)); layout(0, 0, 1080, 4000)
        // A row that is itself a TextView gives its own text. Any other row gives its touchable
        // TextViews plus its empty-message view, if it has one, so the no-result row can be found
        // too.
        return (0 until childCount).flatMap { i -> getChildAt(i).let { v -> if (v is TextView) listOf(v) else v.touchables.filterIsInstance<TextView>() + listOfNotNull(v.findViewById<TextView>(R.id.txtEmptyMessage)) } }.map { it.text.toString() }
    }

    @Test
    fun guangdongCivilFeeFollowsItsBrackets() {
        StandIn.signIn()
        // Fine location is granted up front, so the location step runs with that permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val input = fromHome<AgencyFeeActivity>(R.id.iftAgencyFee)
        assertTrue(!input.findViewById<View>(R.id.btnCalculate).isEnabled)
        tap(input.findViewById<View>(R.id.panelLocation).findViewById(R.id.txtKey))
        val list = next<LocationListActivity>(input)
        val search = list.findViewById<EditText>(R.id.editSearch)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // A search that matches nothing shows the no-result message as a row rather than an empty
        // list.
        search.setText("xyz"); StandIn.idle()
        assertTrue(rv.texts().contains("暂无搜索结果"))
        // Typing on re-checks the no-result view: "g" matches, "gw" matches nothing.
        search.setText(""); search.setText("g"); StandIn.idle()
        assertTrue(rv.texts().contains("广东省"))
        search.setText("gw"); StandIn.idle()
        assertTrue(rv.texts().contains("暂无搜索结果"))
        search.setText(""); search.setText("gd"); StandIn.idle()
        assertEquals(listOf("广东省"), rv.texts())
        tap(rv.getChildAt(0))
        // The list's result is delivered to the input by hand. The request intent comes from the
        // next activity started for a result, or else the list's own intent.
        shadowOf(input).receiveResult(shadowOf(input).peekNextStartedActivityForResult()?.intent ?: list.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        StandIn.idle()
        assertEquals("依据《广东省律师收费标准》计算，结果仅供参考", input.text(R.id.txtMessage))

        val amount = input.findViewById<View>(R.id.editSubjectMatter).findViewById<EditText>(R.id.editValue)
        // The amount is committed by focusing, setting and then clearing focus, as leaving the
        // field would.
        amount.requestFocus(); amount.setText("500000"); amount.clearFocus()
        tap(input.findViewById(R.id.btnCalculate))
        // 100 000 at 4-8% + 400 000 at 3-6%
        val result = next<AgencyFeeResultActivity>(input)
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(listOf("广东省", "民事", "是", "500000元"), listOf(R.id.txtValue9, R.id.txtValue10, R.id.txtValue11, R.id.txtValue12).map { result.text(it) })
        // 100000 at 4-8% gives 4000-8000 and 400000 at 3-6% gives 12000-24000, so the range is
        // 16000.00~32000.00. Any line break in the shown value is removed before comparing.
        assertEquals("16000.00~32000.00", result.text(R.id.txtTotalValue).replace("\n", ""))
    }

    @Test
    fun sideBarMarksTheLetterOfTheGroupAtTheTop() {
        StandIn.signIn()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val input = fromHome<AgencyFeeActivity>(R.id.iftAgencyFee)
        tap(input.findViewById<View>(R.id.panelLocation).findViewById(R.id.txtKey))
        val list = next<LocationListActivity>(input)
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        // The list is laid out only 400 tall, so the scrolled group can leave earlier groups off
        // screen; layout is rerun after the scroll so the side bar can update.
        val lay = { rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)); rv.layout(0, 0, 1080, 400) }
        lay()
        // Groups: hot cities, A, B, C, F, G; scroll the "G" header to the top
        (rv.layoutManager as GridLayoutManager).scrollToPositionWithOffset(list.adapter.getPositionForGroupHeader(5), 0)
        lay()
        assertEquals("G", list.findViewById<NewSideBar>(R.id.sideBar).selectedIndex)
    }
}
