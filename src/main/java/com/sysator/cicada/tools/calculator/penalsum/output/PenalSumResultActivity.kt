/*
 * Shows the result screen for a penalty-sum calculation, using data carried in the Intent built by
 * getIntent. createPresenter reads the request and result extras back and hands them to
 * PenalSumResultPresenter. initView hides the layout groups this calculator does not use.
 * showRequest fills up to eight fixed key/value rows, and showResult sets the total and day count
 * and wires a toggle. The toggle shows or hides a detail panel, which is built the first time it
 * is needed and kept in parentView. The toggle's isActivated flag records whether that panel is
 * currently attached.
 */
package com.sysator.cicada.tools.calculator.penalsum.output

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.CalculateResult
import com.sysator.cicada.tools.calculator.CalculateResultActivity
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime

class PenalSumResultActivity : CalculateResultActivity<IPenalSumResultPresenter>(),
    IPenalSumResultView {
    companion object {
        /**
         * The extras are stored under the keys "request" and "result", which must match the keys
         * createPresenter reads with getParcelableExtra.
         */
        fun getIntent(
            context: Context,
            request: PenalSum,
            result: PenalSumResult
        ) =
            Intent(context, PenalSumResultActivity::class.java)
                .putExtra("request", request)
                .putExtra("result", result)
    }

    /**
     * Built on the first toggle click and reused after that, so later expands re-attach the same
     * view instead of rebuilding it.
     */
    private lateinit var parentView: View

    /**
     * The timestamp is taken once, when the activity instance is constructed, so every filename()
     * call on this instance returns the same name.
     */
    private val file = "违约金" + DateTime.now().toString("yyyyMMddHHmmss") + ".png"
    override fun filename() = file

    /**
     * Runs the base setup first, then relabels the header and hides groups 2–7 and layoutTotal1,
     * which this calculator does not fill.
     */
    override fun initView() {
        super.initView()
        findViewById<IconFontTextView>(R.id.iftActionLeft).text = "  违约金"
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)

        findViewById<TextView>(R.id.txtCalResult).text = "违约金额"
        findViewById<Group>(R.id.group2).visibility = View.GONE
        findViewById<Group>(R.id.group3).visibility = View.GONE
        findViewById<Group>(R.id.group4).visibility = View.GONE
        findViewById<Group>(R.id.group5).visibility = View.GONE
        findViewById<Group>(R.id.group6).visibility = View.GONE
        findViewById<Group>(R.id.group7).visibility = View.GONE
        findViewById<Group>(R.id.layoutTotal1).visibility = View.GONE

        // Made visible here, but showResult later decides its final visibility from the rate type.
        findViewById<IconFontTextView>(R.id.iftMore).visibility = View.VISIBLE
    }

    override fun createPresenter(): IPenalSumResultPresenter {
        val request = intent.getParcelableExtra<PenalSum>("request")
        val result = intent.getParcelableExtra<PenalSumResult>("result")
        return PenalSumResultPresenter(this, PenalSumResultModule(), request, result)
    }

    /**
     * Writes request pairs in order into the fixed slots 9–16. Slots past the end of the list are
     * hidden, and entries after the eighth are dropped. For example, with 3 pairs, slots 9–11 are
     * filled and slots 12–16 are set to GONE.
     */
    override fun showRequest(request: List<Pair<String, String>>) {
        val pairs = arrayOf(
            Pair(
                findViewById<TextView>(R.id.txtKey9),
                findViewById<TextView>(R.id.txtValue9)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey10),
                findViewById<TextView>(R.id.txtValue10)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey11),
                findViewById<TextView>(R.id.txtValue11)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey12),
                findViewById<TextView>(R.id.txtValue12)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey13),
                findViewById<TextView>(R.id.txtValue13)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey14),
                findViewById<TextView>(R.id.txtValue14)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey15),
                findViewById<TextView>(R.id.txtValue15)
            ),
            Pair(
                findViewById<TextView>(R.id.txtKey16),
                findViewById<TextView>(R.id.txtValue16)
            )
        )

        var i = 0
        var ai = 0
        while (i < pairs.size) {
            val pair = pairs[i]
            if (ai < request.size) {
                pair.first.text = request[ai].first
                pair.second.text = request[ai].second
            } else {
                pair.first.visibility = View.GONE
                pair.second.visibility = View.GONE
            }
            i++
            ai++
        }
    }

    override fun showResult(result: CalculateResult) {
        // The cast also smart-casts result to PenalSumResult for the rest of the method; any other
        // CalculateResult type throws ClassCastException here.
        result as PenalSumResult
        findViewById<TextView>(R.id.txtTotalValue).text = result.totalInterest
        findViewById<TextView>(R.id.txtTotalValue).textSize = 46.7F
        // A null totalInterest reaches the formatter as an empty string, while txtTotalValue above
        // receives the null directly.
        findViewById<TextView>(R.id.txtTotalChineseValue).text =
            ChineseNumberFormat.format(result.totalInterest ?: "")

        findViewById<TextView>(R.id.txtKey1).text = "逾期天数"
        findViewById<TextView>(R.id.txtValue1).text = result.totalDays

        // The original request is read back from the presenter, because the toggle choice and the
        // detail title depend on its rateType.
        val penalSum = getPresenter().request as PenalSum

        // The detail toggle is offered only for the DEFAULT_BANK and DEFAULT_LPR rate types; for
        // every other type it is hidden.
        if (penalSum.rateType == PenalSum.DEFAULT_BANK || penalSum.rateType == PenalSum.DEFAULT_LPR) {
            findViewById<IconFontTextView>(R.id.iftMore).visibility = View.VISIBLE
        } else {
            findViewById<IconFontTextView>(R.id.iftMore).visibility = View.GONE
        }
        findViewById<IconFontTextView>(R.id.iftMore).text = "查看计算明细 "
        findViewById<IconFontTextView>(R.id.iftMore).setIcon(7, 5, R.string.icon_triangle_down)
        // iftMore's isActivated flag holds the expanded state, so each click flips between
        // attaching and removing parentView.
        findViewById<IconFontTextView>(R.id.iftMore).singleClick {
            // The panel is built lazily, on the first click only, using the result and request
            // captured by this closure.
            if (!::parentView.isInitialized) {
                parentView = createParentView(result, penalSum)
            }

            // Activated means the panel is currently attached, so this branch collapses it and
            // restores the "show" label and down arrow.
            if (findViewById<IconFontTextView>(R.id.iftMore).isActivated) {
                findViewById<LinearLayout>(R.id.layoutContent).removeView(parentView)
                findViewById<IconFontTextView>(R.id.iftMore).isActivated = false
                findViewById<IconFontTextView>(R.id.iftMore).text = "查看计算明细 "
                findViewById<IconFontTextView>(R.id.iftMore).setIcon(
                    7,
                    5,
                    R.string.icon_triangle_down
                )
            } else {
                // The panel is inserted at child index 2 with 5dp side margins. addView throws if
                // layoutContent has fewer than two children at that point.
                findViewById<LinearLayout>(R.id.layoutContent).addView(
                    parentView,
                    2,
                    ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).also {
                        it.marginStart = WindowUtils.dip2Px(5f)
                        it.marginEnd = WindowUtils.dip2Px(5f)
                    }
                )
                findViewById<IconFontTextView>(R.id.iftMore).isActivated = true
                findViewById<IconFontTextView>(R.id.iftMore).text = "收起计算明细 "
                findViewById<IconFontTextView>(R.id.iftMore).setIcon(7, 5, R.string.icon_triangle_up)
            }
        }
    }

    /**
     * Builds a vertical list: one title row naming the rate type, then one row per entry in
     * result.pbcInterest.details. If pbcInterest or details is null, only the title row appears.
     */
    private fun createParentView(
        result: PenalSumResult,
        penalSum: PenalSum,
    ): View {
        return LinearLayout(this).also { lay ->
            lay.orientation = LinearLayout.VERTICAL
            val details = result.pbcInterest?.details
            val inflate = layoutInflater
            lay.addView(
                inflate.inflate(R.layout.item_detail_title, lay, false).also {
                    it.findViewById<TextView>(R.id.itemDetailTitle).text =
                        penalSum.rateType.typeName + "计算过程："
                })

            details?.let {
                details.forEach { detail ->
                    lay.addView(
                        inflate.inflate(R.layout.item_calculate_delay_interest, lay, false)
                            .also {
                                it.findViewById<TextView>(R.id.txtTime).text =
                                    "${detail.startTime}至${detail.endTime}（${detail.days}天）"
                                it.findViewById<TextView>(R.id.txtInterest).text =
                                    "利率：${detail.rate}%\n利息：${detail.amount}元"
                                // The warning line is hidden when rateTitle is null or empty; its
                                // text is still set in both cases.
                                it.findViewById<TextView>(R.id.txtWarning).also { warn ->
                                    warn.visibility =
                                        if (TextUtils.isEmpty(detail.rateTitle)) View.GONE else View.VISIBLE
                                    warn.text = "*${detail.rateTitle}"
                                }
                            },
                        ViewGroup.MarginLayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )
                }
            }
            // Gives the panel a white background with rounded left and right edges, so it matches
            // the card it is inserted into.
            lay.background = ShadowDrawableHelper.leftAndRightRadiusDrawable(this, ColorDrawable(Color.WHITE))
        }
    }

    /**
     * This screen displays nothing for the second result list.
     */
    override fun showResult2(result: List<Pair<String, String>>) {
    }
}
