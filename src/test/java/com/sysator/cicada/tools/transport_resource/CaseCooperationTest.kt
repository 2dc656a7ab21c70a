/*
 * Publishes a case through the 案件合作 tool. The introducer list is checked first. The 合作案源 form is
 * then submitted blank, which turns the required labels red and sends no request. Once filled, a
 * second submit stores the values and introducer id 6001 in case_cooperations. Finally, the QR
 * result screen offers 保存到相册 on a long press. The helpers read form rows by label, test whether a
 * label starts with a colour span, and space submit taps past the single-click window.
 */
package com.sysator.cicada.tools.transport_resource

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.tools.customer.allTexts
import com.sysator.cicada.tools.customer.clickText
import com.sysator.cicada.tools.customer.follow
import com.sysator.cicada.tools.transport_resource.introduce_service.CaseIntroduceServiceActivity
import com.sysator.cicada.tools.transport_resource.qrcode_result.CaseResourceResultQrcodeActivity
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
class CaseCooperationTest {

    @Before
    fun setUp() {
        StandIn.start()
    }

    /** The form's rows by label (without the "*"), read after a full layout (a submit rebuilds them). */
    private fun CaseResourceTransportActivity.rows(): Map<String, View> {
        // Called only so the list gets its full layout; the returned texts are unused.
        findViewById<View>(R.id.recyclerView).allTexts()
        val base = findViewById<ViewGroup>(R.id.clBaseView)
        // Only children holding a txtClientKey label count as rows. The trailing * of a required
        // field is trimmed off the key, and if a label appeared twice the last row would win.
        return (0 until base.childCount).map { base.getChildAt(it) }.filter { it.findViewById<View>(R.id.txtClientKey) != null }
            .associateBy { it.findViewById<TextView>(R.id.txtClientKey).text.toString().trimEnd('*') }
    }

    /**
     * A label counts as red when a ForegroundColorSpan starts at its first character. The cast
     * fails if the label text is not Spanned.
     */
    private fun View.labelRed() = findViewById<TextView>(R.id.txtClientKey).text.let { t ->
        (t as Spanned).getSpans(0, t.length, ForegroundColorSpan::class.java).any { t.getSpanStart(it) == 0 } }

    private fun CaseResourceTransportActivity.submit() {
        Thread.sleep(600) // singleClick drops a second tap within 500 ms of wall-clock time
        // rows() runs first so the form is laid out before the button is tapped.
        rows(); findViewById<View>(R.id.btnSubmit).performClick(); StandIn.idle(1)
    }

    @Test
    fun publishACaseThenShowTheIntroducersQrCode() {
        StandIn.signIn()
        StandIn.bindImService()
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app, 4)).setup().get()
        StandIn.idle(1)
        main.window.decorView.run { allTexts(); clickText("案件合作") }
        val service = main.follow(CaseIntroduceServiceActivity::class.java)
        val list = service.findViewById<View>(R.id.recyclerView)
        assertTrue(list.allTexts().containsAll(listOf("王小明", "案源介绍人、签约顾问", "专注婚姻家事案源对接", "陈晓")))

        list.clickText("合作案源")
        val form = service.follow(CaseResourceTransportActivity::class.java)
        form.submit()
        val blank = listOf("律师姓名", "案件地区", "案件类型", "代理方式", "标的额", "律师费用", "案件描述")
        // After a blank submit, exactly these seven labels carry the span, in form order, and no
        // cooperation request is recorded.
        assertEquals(blank, form.rows().filterValues { it.labelRed() }.keys.toList())
        assertTrue(StandIn.server.requests.none { it.contains("case_source/cooperation") })

        val values = listOf("张律师", "广州", "合同纠纷", "风险代理", "150000", "20000", "买卖合同货款纠纷")
        // The last field is tapped, typed into and still focused when 提交 is tapped (Robolectric
        // reports an activity's focused view only when told).
        blank.zip(values).forEach { (name, value) ->
            form.rows().getValue(name).findViewById<EditText>(R.id.editClientValue).run {
                // Each field but the last gets its value and then a focus-loss call made by hand.
                if (name == blank.last()) { Thread.sleep(600); performClick(); shadowOf(form).setCurrentFocus(this); setText(value) }
                else { setText(value); onFocusChangeListener.onFocusChange(this, false) }
            }
        }
        form.submit()
        // single() also fails if the blank submit had stored a case.
        val sent = StandIn.server.collections["case_cooperations"]!!.single()
        // introducer_id is not typed into the form; it is checked together with the seven typed
        // values.
        assertEquals(listOf("张律师", "广州", "合同纠纷", "风险代理", "150000", "20000", "买卖合同货款纠纷", "6001"),
            listOf("publish_people", "case_address", "case_type", "proxy_method", "case_subject_matter", "lawyer_cost", "case_description", "introducer_id").map { sent[it] })

        val qr = form.follow(CaseResourceResultQrcodeActivity::class.java)
        assertEquals("上传成功", qr.findViewById<TextView>(R.id.iftTitle).text.toString())
        // A long press on the QR area opens a popup that must offer saving to the album.
        qr.findViewById<View>(R.id.clQrClick).performLongClick()
        StandIn.idle(1)
        assertTrue("保存到相册" in shadowOf(app).latestPopupWindow.contentView.allTexts())
    }
}
