/*
 * Shows the outcome of an agency-fee calculation. The request and result travel as parcelable
 * intent extras; createPresenter reads them and passes them to AgencyFeeResultPresenter.
 * showRequest and showResult2 are the view callbacks that render label/value pairs. showRequest
 * fills up to eight rows, and showResult2 shows either one large total with its Chinese-numeral
 * reading or up to three smaller result rows. filename gives the base class a PNG name that is
 * fixed when the activity is created.
 */
package com.sysator.cicada.tools.calculator.agencyfee.output

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.sysator.cicada.R
import com.sysator.cicada.tools.calculator.CalculateResult
import com.sysator.cicada.tools.calculator.CalculateResultActivity
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime

class AgencyFeeResultActivity : CalculateResultActivity<IAgencyFeeResultPresenter>(),
    IAgencyFeeResultView {

    companion object {
        /**
         * The extra keys "request" and "result" must match the ones read in createPresenter, or
         * the presenter receives null.
         */
        fun getIntent(context: Context, request: AgencyFee, result: AgencyFeeResult): Intent {
            return Intent(context, AgencyFeeResultActivity::class.java)
                .putExtra("request", request)
                .putExtra("result", result)
        }
    }

    /**
     * Built once per instance from the current time, down to the second, so repeated filename
     * calls return the same name; two instances created in the same second share a name.
     */
    private val file = "律师代理费" + DateTime.now().toString("yyyyMMddHHmmss") + ".png"

    override fun filename(): String {
        return file
    }

    override fun initView() {
        super.initView()

        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            text = "  律师代理费"
        }

        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(
            0,
            14,
            R.string.icon_left_allow
        )
    }

    override fun createPresenter(): IAgencyFeeResultPresenter {
        // Either extra is null when the intent was not built by getIntent, and both are passed on
        // to the presenter exactly as read.
        val result = intent.getParcelableExtra<AgencyFeeResult>("result")
        val request = intent.getParcelableExtra<AgencyFee>("request")

        return AgencyFeeResultPresenter(this, AgencyFeeResultModule(), request, result)
    }

    override fun showRequest(request: List<Pair<String, String>>) {
        // Row i shows request[i]. With five entries, rows 9 to 13 are filled and both views of
        // rows 14 to 16 are set GONE; entries past the eighth are never shown.
        arrayOf<Pair<TextView, TextView>>(
            findViewById<TextView>(R.id.txtKey9) to findViewById(R.id.txtValue9),
            findViewById<TextView>(R.id.txtKey10) to findViewById(R.id.txtValue10),
            findViewById<TextView>(R.id.txtKey11) to findViewById(R.id.txtValue11),
            findViewById<TextView>(R.id.txtKey12) to findViewById(R.id.txtValue12),
            findViewById<TextView>(R.id.txtKey13) to findViewById(R.id.txtValue13),
            findViewById<TextView>(R.id.txtKey14) to findViewById(R.id.txtValue14),
            findViewById<TextView>(R.id.txtKey15) to findViewById(R.id.txtValue15),
            findViewById<TextView>(R.id.txtKey16) to findViewById(R.id.txtValue16)
        ).forEachIndexed { index, pair ->
            if (index in request.indices) {
                pair.first.text = request[index].first
                pair.second.text = request[index].second
            } else {
                pair.first.visibility = View.GONE
                pair.second.visibility = View.GONE
            }
        }
    }

    override fun showResult2(result: List<Pair<String, String>>) {
        findViewById<TextView>(R.id.txtCalResult).text = "律师代理费"

        // Exactly one entry selects the large-total layout; any other count, including zero, takes
        // the row layout.
        if (result.size == 1) {
            findViewById<Group>(R.id.layoutTotal).visibility = View.VISIBLE
            findViewById<TextView>(R.id.txtTotalChineseValue)
                .setPadding(0, 0, 0, WindowUtils.dip2Px(25F))

            // Posted so it runs after layout, when width is real; before layout the width is 0, so
            // any non-empty value would measure wider and always wrap.
            findViewById<TextView>(R.id.txtTotalValue).post {
                // Resetting the large size before measuring makes the comparison use the 46.7
                // width, not the 30 left by an earlier wrapped pass.
                findViewById<TextView>(R.id.txtTotalValue).textSize = 46.7F

                val value = result[0].second
                // Break the range onto separate lines when it is wider than the view
                val newLine = findViewById<TextView>(R.id.txtTotalValue).width.toFloat() <
                    findViewById<TextView>(R.id.txtTotalValue).paint?.measureText(value) ?: 0F
                // "1000~2000" splits into two parts; a value without "~" gives one part, so the
                // joins below leave it unchanged.
                val items = value.split("~")
                if (newLine) {
                    findViewById<TextView>(R.id.txtTotalValue).apply {
                        // Each part except the last keeps its "~" and ends its line, as in
                        // "1000~\n2000", shown at the smaller 30 size.
                        text = items.joinToString("~\n")
                        textSize = 30F
                    }
                    findViewById<TextView>(R.id.txtTotalChineseValue).apply {
                        // Each part is converted on its own, so the Chinese reading breaks at the
                        // same places as the digits.
                        text = items.joinToString("~\n") { ChineseNumberFormat.format(it) }
                    }
                } else {
                    findViewById<TextView>(R.id.txtTotalValue).apply {
                        text = value
                        textSize = 46.7F
                    }
                    findViewById<TextView>(R.id.txtTotalChineseValue).apply {
                        text = items.joinToString("~") { ChineseNumberFormat.format(it) }
                    }
                }
            }

            // Hides the divider and all seven row groups, so only the total block remains visible.
            findViewById<View>(R.id.divider2).visibility = View.GONE
            findViewById<Group>(R.id.group1).visibility = View.GONE
            findViewById<Group>(R.id.group2).visibility = View.GONE
            findViewById<Group>(R.id.group3).visibility = View.GONE
            findViewById<Group>(R.id.group4).visibility = View.GONE
            findViewById<Group>(R.id.group5).visibility = View.GONE
            findViewById<Group>(R.id.group6).visibility = View.GONE
            findViewById<Group>(R.id.group7).visibility = View.GONE
        } else {
            // Both total layouts are hidden; the four odd-numbered row groups start visible and
            // are hidden below when they get no entry.
            findViewById<Group>(R.id.layoutTotal1).visibility = View.GONE
            findViewById<Group>(R.id.layoutTotal).visibility = View.GONE
            findViewById<View>(R.id.divider2).visibility = View.GONE
            findViewById<Group>(R.id.group1).visibility = View.VISIBLE
            findViewById<Group>(R.id.group2).visibility = View.GONE
            findViewById<Group>(R.id.group3).visibility = View.VISIBLE
            findViewById<Group>(R.id.group4).visibility = View.GONE
            findViewById<Group>(R.id.group5).visibility = View.VISIBLE
            findViewById<Group>(R.id.group6).visibility = View.GONE
            findViewById<Group>(R.id.group7).visibility = View.VISIBLE

            // Only the first three rows are filled, so group7 always ends up hidden; rows with no
            // result entry are hidden as well.
            arrayOf<Pair<TextView, TextView>>(
                findViewById<TextView>(R.id.txtKey1) to findViewById(R.id.txtValue1),
                findViewById<TextView>(R.id.txtKey3) to findViewById(R.id.txtValue3),
                findViewById<TextView>(R.id.txtKey5) to findViewById(R.id.txtValue5),
                findViewById<TextView>(R.id.txtKey7) to findViewById(R.id.txtValue7)
            ).forEachIndexed { index, pair ->
                if (index in 0 until 3 && index in result.indices) {
                    pair.first.text = result[index].first
                    pair.second.apply {
                        textSize = 20F
                        text = result[index].second
                    }
                } else {
                    // The group array lists groups in the same order as the row pairs above, so
                    // index picks the group of the unfilled row.
                    arrayOf(
                        findViewById<Group>(R.id.group1),
                        findViewById(R.id.group3),
                        findViewById(R.id.group5),
                        findViewById(R.id.group7)
                    )[index].visibility = View.GONE
                }
            }
        }

    }

    override fun showResult(result: CalculateResult) {
    }

}
