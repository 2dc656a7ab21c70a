/*
 * Shows one personal income tax calculation on the shared calculator result layout. A caller
 * builds the launch intent with getIntent, which packs the input and the computed result as
 * extras. createPresenter reads them back and hands them to IncomeTaxResultPresenter, which then
 * calls showRequest with the input rows and showResult with the result. initView picks which
 * layout groups are visible. Both show methods fill fixed key/value TextView rows in order and
 * hide the rows they do not need.
 */
package com.sysator.cicada.tools.calculator.incometax.output

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.sysator.cicada.R
import com.sysator.cicada.tools.calculator.CalculateResult
import com.sysator.cicada.tools.calculator.CalculateResultActivity
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime

class IncomeTaxResultActivity : CalculateResultActivity<IIncomeTaxResultPresenter>(), IIncomeTaxResultView {

    /**
     * The name is built once, when the activity object is created, so every filename() call
     * returns the same yyyyMMddHHmmss stamp.
     */
    private val file = "个人所得税${DateTime.now().toString("yyyyMMddHHmmss")}.png"

    override fun filename() = file

    /**
     * Shows groups 1 to 4 and hides the total layout and groups 5 to 7, after the base class has
     * set up the view.
     */
    override fun initView() {
        super.initView()
        val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
        iftActionLeft.text = "  个人所得税"
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        findViewById<Group>(R.id.layoutTotal1).visibility = View.GONE
        findViewById<Group>(R.id.group1).visibility = View.VISIBLE
        findViewById<Group>(R.id.group2).visibility = View.VISIBLE
        findViewById<Group>(R.id.group3).visibility = View.VISIBLE
        findViewById<Group>(R.id.group4).visibility = View.VISIBLE
        findViewById<Group>(R.id.group5).visibility = View.GONE
        findViewById<Group>(R.id.group6).visibility = View.GONE
        findViewById<Group>(R.id.group7).visibility = View.GONE
    }

    /**
     * The extra keys must match getIntent; a missing extra comes back as null, and the presenter
     * then skips that part.
     */
    override fun createPresenter(): IIncomeTaxResultPresenter {
        val request = intent.getParcelableExtra<IncomeTax>("input")
        val result = intent.getParcelableExtra<IncomeTaxResult>("output")
        return IncomeTaxResultPresenter(this, IncomeTaxResultModule(), request, result)
    }

    /**
     * Rows 9 to 16 receive the request pairs in order. For example, five pairs fill rows 9 to 13
     * and hide rows 14 to 16, and any pair past the eighth is dropped.
     */
    override fun showRequest(request: List<Pair<String, String>>) {
        var i = 0
        listOf(
            findViewById<TextView>(R.id.txtKey9) to findViewById<TextView>(R.id.txtValue9),
            findViewById<TextView>(R.id.txtKey10) to findViewById<TextView>(R.id.txtValue10),
            findViewById<TextView>(R.id.txtKey11) to findViewById<TextView>(R.id.txtValue11),
            findViewById<TextView>(R.id.txtKey12) to findViewById<TextView>(R.id.txtValue12),
            findViewById<TextView>(R.id.txtKey13) to findViewById<TextView>(R.id.txtValue13),
            findViewById<TextView>(R.id.txtKey14) to findViewById<TextView>(R.id.txtValue14),
            findViewById<TextView>(R.id.txtKey15) to findViewById<TextView>(R.id.txtValue15),
            findViewById<TextView>(R.id.txtKey16) to findViewById<TextView>(R.id.txtValue16)
        ).forEach {
            if (i in 0 until request.size) {
                it.first.text = request[i].first
                it.second.text = request[i].second
            } else {
                it.first.visibility = View.GONE
                it.second.visibility = View.GONE
            }
            i++
        }
    }

    override fun showResult(result: CalculateResult) {
        // Casts in place so that result can be read as an IncomeTaxResult below; any other subtype
        // throws ClassCastException.
        result as IncomeTaxResult
        val request = presenter.request as? IncomeTax
        val txtCalResult = findViewById<TextView>(R.id.txtCalResult)
        // The total is labelled pre-tax only for TYPE_1 with calMethod 1, which the presenter
        // calls back-calculating pre-tax income. A null request or any other combination is
        // labelled after-tax.
        if (request?.incomeType == IncomeTax.TYPE_1 && request?.calMethod == 1) {
            txtCalResult.text = "税前收入"
        } else {
            txtCalResult.text = "税后收入"
        }
        findViewById<TextView>(R.id.txtSubClassValue).visibility = View.GONE
        findViewById<TextView>(R.id.txtTotalValue).text = result.finalIncome
        // A null finalIncome is formatted as an empty string, so the call always gets a value.
        ChineseNumberFormat.format(result.finalIncome ?: "").let {
            findViewById<TextView>(R.id.txtTotalChineseValue).text = it
        }

        // Builds two to four rows for the four slots below. Taxable income and tax amount are
        // always present and default to "0.00". The rate and the quick deduction rows are added
        // only when they have values.
        val output = mutableListOf<Pair<String, String>>()
        // The rate row appears only if the string parses as a number: "20" shows as "20%", and an
        // unparsable or null rate is left out.
        result.rate?.toBigDecimalOrNull()?.let {
            output.add("税率（%）" to "${it}%")
        }
        output.add("应纳税所得额：" to "¥${result.taxable ?: "0.00"}")
        // With rate "20" and an empty deduct, three rows result and row 4 is hidden.
        if (!result.deduct.isNullOrEmpty()) {
            output.add("速算扣除数" to "¥${result.deduct}")
        }
        output.add("应纳税额" to "¥${result.taxAmount ?: "0.00"}")

        var i = 0
        listOf(
            findViewById<TextView>(R.id.txtKey1) to findViewById<TextView>(R.id.txtValue1),
            findViewById<TextView>(R.id.txtKey2) to findViewById<TextView>(R.id.txtValue2),
            findViewById<TextView>(R.id.txtKey3) to findViewById<TextView>(R.id.txtValue3),
            findViewById<TextView>(R.id.txtKey4) to findViewById<TextView>(R.id.txtValue4)
        ).forEach {
            if (i in 0 until output.size) {
                it.first.text = output[i].first
                it.second.text = output[i].second
            } else {
                it.first.visibility = View.GONE
                it.second.visibility = View.GONE
            }
            i++
        }
    }

    override fun showResult2(result: List<Pair<String, String>>) {
    }

    companion object {
        /**
         * Uses the same "input" and "output" keys that createPresenter reads.
         */
        fun getIntent(context: Context, incomeTax: IncomeTax, incomeTaxResult: IncomeTaxResult): Intent {
            return Intent(context, IncomeTaxResultActivity::class.java)
                .putExtra("input", incomeTax)
                .putExtra("output", incomeTaxResult)
        }
    }
}
