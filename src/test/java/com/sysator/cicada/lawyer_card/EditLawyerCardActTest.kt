/*
 * Checks the lawyer-card form opened for release r1. Submitting while required fields are empty
 * colours a label red and sends no card. Filling them stores the card, records an apply for r1 and
 * shows the success dialog. redFrom finds where red colouring starts in a label by taking the
 * smallest start among its ForegroundColorSpans.
 */
package com.sysator.cicada.lawyer_card

import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.case_.openFromHost
import com.sysator.cicada.tools.finance.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EditLawyerCardActTest {

    @Before
    fun setUp() {
        StandIn.start()
        StandIn.signIn()
    }

    @Test
    fun firstEmptyRequiredLabelTurnsRedThenCardSavedAndApplied() {
        val card = openFromHost<EditLawyerCardAct> { EditLawyerCardAct.open(it, "r1") }
        StandIn.idle(1)
        // minOf throws when the label has no ForegroundColorSpan, so calling redFrom on an
        // unmarked label fails the test.
        fun redFrom(id: Int) = (card.findViewById<TextView>(id).text as Spanned).let { t -> t.getSpans(0, t.length, ForegroundColorSpan::class.java).minOf { t.getSpanStart(it) } }
        card.findViewById<EditText>(R.id.editJobValue).setText("合伙人")
        card.findViewById<TextView>(R.id.btnSubmit).tap()
        // The law-firm label is coloured from offset 0, that is, the whole label.
        assertEquals(0, redFrom(R.id.txtLawFirmsKey))
        // For the label "手机*" the span starts at 3 − 1 = 2, so only the trailing asterisk is red.
        assertEquals("手机*".length - 1, redFrom(R.id.txtMobileKey))
        // The request log must hold no card POST after the refused submit.
        assertFalse(StandIn.server.requests.any { it == "POST /user/lawyer_card" })

        mapOf(R.id.editLawFirmsValue to "某律师事务所", R.id.editMobileValue to "13800138000", R.id.editAddressValue to "北京市朝阳区",
            R.id.editWorkAgeValue to "8", R.id.editFieldValue to "合同纠纷").forEach { (id, v) -> card.findViewById<EditText>(id).setText(v) }
        card.findViewById<TextView>(R.id.btnSubmit).tap()
        StandIn.idle(1)
        assertEquals("某律师事务所", StandIn.server.collections["lawyer_cards"]!!.single()["lawFirm"])
        assertEquals("r1", StandIn.server.collections["case_applies"]!!.last()["releaseId"])
        // The success dialog is found by its fragment tag once the card is saved and the apply is
        // recorded.
        assertNotNull(card.supportFragmentManager.findFragmentByTag("CommitSuccessDialog"))
    }
}
