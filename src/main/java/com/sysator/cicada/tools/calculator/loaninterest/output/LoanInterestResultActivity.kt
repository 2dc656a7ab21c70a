/*
 * Shows the outcome of a bank loan interest calculation. getIntent packs the request form and its
 * result as extras; createPresenter reads them back and hands them to LoanInterestResultPresenter,
 * which fills the screen through showRequest, showResult and showResult2. Those methods write list
 * entries into fixed rows of the layout in order and hide the rows left without an entry. filename
 * gives the PNG name for this screen.
 */
package com.sysator.cicada.tools.calculator.loaninterest.output

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.sysator.cicada.R
import com.sysator.cicada.tools.calculator.CalculateResult
import com.sysator.cicada.tools.calculator.CalculateResultActivity
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime

class LoanInterestResultActivity : CalculateResultActivity<ILoanInterestResultPresenter>(), ILoanInterestResultView {

    companion object {
        /**
         * The extra keys "request" and "result" must match the keys read in createPresenter.
         */
        fun getIntent(context: Context, request: LoanInterest, result: LoanInterestResult): Intent {
            return Intent(context, LoanInterestResultActivity::class.java)
                .putExtra("request", request)
                .putExtra("result", result)
        }
    }

    /**
     * Built once when the activity is created, so every filename() call on this instance returns
     * the same name, stamped with a 14-digit timestamp.
     */
    private val file = "银行贷款利息${DateTime.now().toString("yyyyMMddHHmmss")}.png"

    override fun filename(): String {
        return file
    }

    override fun initView() {
        super.initView()
        // The leading spaces in the title keep the text apart from the icon set on the next line.
        this.findViewById<IconFontTextView>(R.id.iftActionLeft).text = "  银行贷款利息"
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)
    }

    override fun createPresenter(): ILoanInterestResultPresenter {
        // getParcelableExtra returns null when an extra is missing, and that value goes to the
        // presenter unchecked.
        val request = intent.getParcelableExtra<LoanInterest>("request")
        val result = intent.getParcelableExtra<LoanInterestResult>("result")
        return LoanInterestResultPresenter(this, LoanInterestResultModule(), request, result)
    }

    /**
     * Eight row pairs, txtKey9 through txtKey16; entry i fills row i, and entries past the eighth
     * are not shown. With 5 entries, rows 9–13 are filled and rows 14–16 are hidden.
     */
    override fun showRequest(request: List<Pair<String, String>>) {
        arrayOf(
            findViewById<TextView>(R.id.txtKey9) to findViewById<TextView>(R.id.txtValue9),
            findViewById<TextView>(R.id.txtKey10) to findViewById<TextView>(R.id.txtValue10),
            findViewById<TextView>(R.id.txtKey11) to findViewById<TextView>(R.id.txtValue11),
            findViewById<TextView>(R.id.txtKey12) to findViewById<TextView>(R.id.txtValue12),
            findViewById<TextView>(R.id.txtKey13) to findViewById<TextView>(R.id.txtValue13),
            findViewById<TextView>(R.id.txtKey14) to findViewById<TextView>(R.id.txtValue14),
            findViewById<TextView>(R.id.txtKey15) to findViewById<TextView>(R.id.txtValue15),
            findViewById<TextView>(R.id.txtKey16) to findViewById<TextView>(R.id.txtValue16)
        ).forEachIndexed { index, pair ->
            if (index < request.size) {
                pair.first.text = request[index].first
                pair.second.text = request[index].second
            } else {
                // Key and value are hidden separately here, while showResult2 hides whole rows
                // through a Group.
                pair.first.visibility = View.GONE
                pair.second.visibility = View.GONE
            }

        }
    }

    override fun showResult(result: CalculateResult) {
        // The cast throws if the presenter passes any CalculateResult that is not a
        // LoanInterestResult.
        val it = result as LoanInterestResult
        findViewById<TextView>(R.id.txtCalResult).text = "还款总额"
        // This screen shows no sub-class value, so that line is hidden.
        findViewById<TextView>(R.id.txtSubClassValue).visibility = View.GONE
        findViewById<TextView>(R.id.txtTotalValue).text = it.totalPayment
        // A null total reaches the Chinese-number formatter as an empty string, while the plain
        // total view gets null.
        findViewById<TextView>(R.id.txtTotalChineseValue).text = ChineseNumberFormat.format(it.totalPayment ?: "")
    }

    /**
     * Seven rows, txtKey1 through txtKey7, each tied to the Group of the same number, which hides
     * that row's views together. With 3 entries, rows 1–3 are filled and group4 through group7 are
     * hidden.
     */
    override fun showResult2(result: List<Pair<String, String>>) {
        arrayOf(
            findViewById<TextView>(R.id.txtKey1) to findViewById<TextView>(R.id.txtValue1),
            findViewById<TextView>(R.id.txtKey2) to findViewById<TextView>(R.id.txtValue2),
            findViewById<TextView>(R.id.txtKey3) to findViewById<TextView>(R.id.txtValue3),
            findViewById<TextView>(R.id.txtKey4) to findViewById<TextView>(R.id.txtValue4),
            findViewById<TextView>(R.id.txtKey5) to findViewById<TextView>(R.id.txtValue5),
            findViewById<TextView>(R.id.txtKey6) to findViewById<TextView>(R.id.txtValue6),
            findViewById<TextView>(R.id.txtKey7) to findViewById<TextView>(R.id.txtValue7)
        ).forEachIndexed { index, pair ->
            arrayOf(
                findViewById<Group>(R.id.group1),
                findViewById<Group>(R.id.group2),
                findViewById<Group>(R.id.group3),
                findViewById<Group>(R.id.group4),
                findViewById<Group>(R.id.group5),
                findViewById<Group>(R.id.group6),
                findViewById<Group>(R.id.group7)
            ).run {
                if (index in 0 until result.size) {
                    pair.first.text = result[index].first
                    pair.second.text = result[index].second
                } else {
                    // this is the Group array from run, and index picks the Group that belongs to
                    // the current row.
                    this[index].visibility = View.GONE
                }
            }
        }
    }
}
