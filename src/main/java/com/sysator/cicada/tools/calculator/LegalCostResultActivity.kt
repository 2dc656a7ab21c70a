/*
 * Shows the result of a legal cost calculation. Its launch intent, built by getIntent, carries a
 * LegalCostInfo request and a LegalCostResult. createPresenter hands both to a
 * LegalCostResultPresenter, which then calls showResult and showRequest to fill the screen.
 * showResult waits for layout, measures the total and picks a wide or narrow row arrangement. It
 * then fills at most four fee rows. showRequest fills at most eight input rows.
 */
package com.sysator.cicada.tools.calculator

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.sysator.cicada.R
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime

class LegalCostResultActivity :
    CalculateResultActivity<CalculateResultPresenter>(),
    CalculateResultContract.View {

    /**
     * The timestamp is taken once, when the activity is constructed, so every save from this
     * instance gets the same name.
     */
    private val file = "诉讼费${DateTime.now().toString("yyyyMMddHHmmss")}.png"

    override fun filename() = file

    /**
     * The `!!` throws if either extra is missing, so start this activity through getIntent.
     */
    override fun createPresenter(): LegalCostResultPresenter {
        return LegalCostResultPresenter(
            this, LegalCostResultModule(),
            intent.getParcelableExtra<LegalCostInfo>("request")!!,
            intent.getParcelableExtra<LegalCostResult>("result")!!
        )
    }

    override fun initView() {
        super.initView()
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            text = "  诉讼费"
            setIcon(0, 14, R.string.icon_left_allow)
        }
    }

    override fun showResult(result: CalculateResult) {
        // This cast throws ClassCastException for any result type other than LegalCostResult.
        result as LegalCostResult
        findViewById<TextView>(R.id.txtCalResult).text = "总计"
        // Posting defers the work until after layout. Before that the view width is 0, which would
        // make every total count as long.
        findViewById<TextView>(R.id.txtTotalValue).post {
            // The size is reset before measuring because measureText uses the paint's current
            // size, and an earlier call may have left it at 30.
            findViewById<TextView>(R.id.txtTotalValue).textSize = 46.7f

            // The total is considered too long when it does not fit into the value view at full size
            val isLong = findViewById<TextView>(R.id.txtTotalValue).width.toFloat() <
                    (findViewById<TextView>(R.id.txtTotalValue).paint?.measureText(result.total) ?: 0f)

            findViewById<TextView>(R.id.txtTotalValue).text = result.total

            if (isLong) {
                // A total may be a range such as "100~200". Each side is formatted separately, so
                // in long mode this gives format("100") + "~\n" + format("200"), which puts the
                // range on two lines.
                findViewById<TextView>(R.id.txtTotalChineseValue).text = result.total.split("~")
                    .joinToString("~\n") {
                        ChineseNumberFormat.format(it)
                    }
                findViewById<TextView>(R.id.txtTotalValue).textSize = 30.0f
            } else {
                findViewById<TextView>(R.id.txtTotalChineseValue).text = result.total.split("~")
                    .joinToString("~") {
                        ChineseNumberFormat.format(it)
                    }
                findViewById<TextView>(R.id.txtTotalValue).textSize = 46.7f
            }

            // Long mode uses rows 1, 3, 5 and 7 and hides rows 2, 4 and 6. Short mode uses rows 1
            // to 4 and hides rows 5 to 7.
            val labels = if (isLong) {
                findViewById<Group>(R.id.group2).visibility = View.GONE
                findViewById<Group>(R.id.group4).visibility = View.GONE
                findViewById<Group>(R.id.group6).visibility = View.GONE
                arrayOf(
                    findViewById<TextView>(R.id.txtKey1) to findViewById<TextView>(R.id.txtValue1),
                    findViewById<TextView>(R.id.txtKey3) to findViewById<TextView>(R.id.txtValue3),
                    findViewById<TextView>(R.id.txtKey5) to findViewById<TextView>(R.id.txtValue5),
                    findViewById<TextView>(R.id.txtKey7) to findViewById<TextView>(R.id.txtValue7)
                )
            } else {
                findViewById<Group>(R.id.group5).visibility = View.GONE
                findViewById<Group>(R.id.group6).visibility = View.GONE
                findViewById<Group>(R.id.group7).visibility = View.GONE
                arrayOf(
                    findViewById<TextView>(R.id.txtKey1) to findViewById<TextView>(R.id.txtValue1),
                    findViewById<TextView>(R.id.txtKey2) to findViewById<TextView>(R.id.txtValue2),
                    findViewById<TextView>(R.id.txtKey3) to findViewById<TextView>(R.id.txtValue3),
                    findViewById<TextView>(R.id.txtKey4) to findViewById<TextView>(R.id.txtValue4)
                )
            }
            // This array must line up index for index with labels, so that groups[index] hides the
            // same row as the unused labels[index].
            val groups = if (isLong) {
                arrayOf(
                    findViewById<Group>(R.id.group1),
                    findViewById<Group>(R.id.group3),
                    findViewById<Group>(R.id.group5),
                    findViewById<Group>(R.id.group7)
                )
            } else {
                arrayOf(
                    findViewById<Group>(R.id.group1),
                    findViewById<Group>(R.id.group2),
                    findViewById<Group>(R.id.group3),
                    findViewById<Group>(R.id.group4)
                )
            }
            // Only the first four data entries are shown and any more are dropped. For example,
            // three entries in short mode fill rows 1 to 3 and hide group4.
            labels.forEachIndexed { index, pair ->
                if (index < result.data.size) {
                    result.data[index].apply {
                        pair.first.text = name
                        pair.second.text = value
                    }
                } else {
                    groups[index].visibility = View.GONE
                }
            }
        }
    }

    /**
     * Left empty, so this activity draws nothing for showResult2.
     */
    override fun showResult2(result: List<Pair<String, String>>) {
    }

    /**
     * Rows 9 to 16 hold up to eight request pairs and any beyond that are ignored. Unused rows
     * hide their key and value views one by one, not through a Group.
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
                request[index].apply {
                    pair.first.text = first
                    pair.second.text = second
                }
            } else {
                pair.first.visibility = View.GONE
                pair.second.visibility = View.GONE
            }
        }
    }

    companion object {

        /**
         * The extra keys must match the ones read in createPresenter.
         */
        fun getIntent(context: Context, request: LegalCostInfo, result: LegalCostResult): Intent {
            return Intent(context, LegalCostResultActivity::class.java)
                .putExtra("request", request)
                .putExtra("result", result)
        }
    }
}
