/*
 * Shows the outcome of a delay-interest calculation. getIntent packs the request and result as
 * Parcelable extras, and createPresenter passes them to the presenter, which calls back
 * showRequest and showResult. showResult fills in the headline amount, the general and doubled
 * interest lines, and a toggle button. That button builds a detail panel from the pbc breakdown on
 * its first click, then inserts it into layoutContent or removes it. parentView is the one piece
 * of shared state: the click handler creates and attaches it, and filename() checks whether it is
 * attached to pick the image name.
 */
package com.sysator.cicada.tools.calculator

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.item_calculate_delay_interest.view.txtInterest
import kotlinx.android.synthetic.main.item_calculate_delay_interest.view.txtTime
import kotlinx.android.synthetic.main.item_calculate_delay_interest.view.txtWarning
import kotlinx.android.synthetic.main.item_detail_title.view.itemDetailTitle

import org.joda.time.DateTime

class DelayInterestResultActivity : CalculateResultActivity<IDelayInterestResultPresenter>(),
                                    IDelayInterestResultView {
    companion object {
        /**
         * The extra keys "request" and "result" must match the keys read back in createPresenter
         * and in the detail-button handler, or those reads return null.
         */
        fun getIntent(context: Context,
                      request: DelayInterestRequest,
                      result: DelayInterestResult) =
            Intent(context, DelayInterestResultActivity::class.java)
                .putExtra("request", request)
                .putExtra("result", result)
    }

    /**
     * Both names take a fourteen-digit timestamp when the activity object is constructed, so every
     * save from this instance reuses the same pair of names.
     */
    private val openFile = "迟延履行利息(明细)${DateTime.now().toString("yyyyMMddHHmmss")}.png"
    private val closeFile = "迟延履行利息${DateTime.now().toString("yyyyMMddHHmmss")}.png"
    /**
     * The isInitialized check is required because reading an unset lateinit property throws. A
     * non-null parent means the detail panel is currently inserted, so the detail-style name is
     * used only while it is expanded.
     */
    override fun filename() =
        if (::parentView.isInitialized && parentView.parent != null) openFile else closeFile

    override fun initView() {
        super.initView()
        findViewById<IconFontTextView>(R.id.iftActionLeft).text = "  迟延履行利息"
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)
        findViewById<TextView>(R.id.txtCalResult).text = "迟延期间债务利息"

        // Hides the layout groups and Chinese-amount text this screen does not use, and shows
        // qpGroup and the more button; showResult later sets the more button's visibility again.
        findViewById<Group>(R.id.group3).visibility = View.GONE
        findViewById<Group>(R.id.group4).visibility = View.GONE
        findViewById<Group>(R.id.group5).visibility = View.GONE
        findViewById<Group>(R.id.group6).visibility = View.GONE
        findViewById<Group>(R.id.group7).visibility = View.GONE
        findViewById<Group>(R.id.layoutTotal1).visibility = View.GONE
        findViewById<TextView>(R.id.txtTotalChineseValue).visibility = View.GONE
        findViewById<Group>(R.id.qpGroup).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftMore).visibility = View.VISIBLE
    }

    /**
     * getParcelableExtra returns null when a key is missing, so an intent not built by getIntent
     * hands null request and result to the presenter.
     */
    override fun createPresenter() = DelayInterestResultPresenter(this,
                                                                  object : IDelayInterestResultModule {},
                                                                  intent.getParcelableExtra<DelayInterestRequest>("request"),
                                                                  intent.getParcelableExtra<DelayInterestResult>("result"))

    override fun showRequest(request: List<Pair<String, String>>) {
        val list = arrayOf(findViewById<TextView>(R.id.txtKey9) to findViewById<TextView>(R.id.txtValue9),
                           findViewById<TextView>(R.id.txtKey10) to findViewById<TextView>(R.id.txtValue10),
                           findViewById<TextView>(R.id.txtKey11) to findViewById<TextView>(R.id.txtValue11),
                           findViewById<TextView>(R.id.txtKey12) to findViewById<TextView>(R.id.txtValue12),
                           findViewById<TextView>(R.id.txtKey13) to findViewById<TextView>(R.id.txtValue13),
                           findViewById<TextView>(R.id.txtKey14) to findViewById<TextView>(R.id.txtValue14),
                           findViewById<TextView>(R.id.txtKey15) to findViewById<TextView>(R.id.txtValue15),
                           findViewById<TextView>(R.id.txtKey16) to findViewById<TextView>(R.id.txtValue16))
        // Fills the eight fixed key/value slots in order. Entries beyond eight are ignored and
        // unused slots are hidden; for example, five pairs fill slots 0 to 4 and hide slots 5 to
        // 7.
        for (index in 0 until list.size) {
            if (index < request.size) {
                list[index].first.text = request[index].first
                list[index].second.text = request[index].second
            } else {
                list[index].first.visibility = View.GONE
                list[index].second.visibility = View.GONE
            }
        }
    }

    override fun showResult(result: CalculateResult) {
        // The smart cast throws ClassCastException if anything other than a DelayInterestResult is
        // passed in.
        result as DelayInterestResult
        findViewById<TextView>(R.id.txtTotalValue).text = result.amount
        findViewById<TextView>(R.id.txtTotalValue).textSize = 46.7f
        // If fixed is not empty, the general line shows fixed.money and the detail button is
        // hidden. Otherwise it shows pbc.total and the button stays available.
        val fixed = !result.fixed.isEmpty()
        findViewById<QiPaTextView>(R.id.txtNormal).text =
            SpannableString("一般部分债务利息  ¥${if (fixed) result.fixed.money else result.pbc.total}").apply {
                // highlight the amount starting at the currency sign
                val start = indexOf("¥")
                // The three spans cover the text from the currency sign to the end, so only the
                // amount becomes white, bold and 14 dp; the label before it keeps the view's own
                // style.
                setSpan(ForegroundColorSpan(Color.WHITE), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(14, true), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        findViewById<QiPaTextView>(R.id.txtOtherwise).text =
            SpannableString("加倍部分债务利息  ¥" + result.penalty.money).apply {
                val start = indexOf("¥")
                setSpan(ForegroundColorSpan(Color.WHITE), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(14, true), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        findViewById<TextView>(R.id.txtKey1).text = "计息总天数"
        // Produces text such as "120天" for a totalDays of 120.
        findViewById<TextView>(R.id.txtValue1).text = "${result.totalDays}天"
        findViewById<TextView>(R.id.txtKey2).text = "还应执行金钱债务"
        findViewById<TextView>(R.id.txtValue2).text = "¥${result.outstanding.money}"
        findViewById<IconFontTextView>(R.id.iftMore).visibility = if (fixed) View.GONE else View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftMore).text = "查看计算明细 "
        findViewById<IconFontTextView>(R.id.iftMore).setIcon(7, 5, R.string.icon_triangle_down)
        // Each click toggles the panel, with the button's activated flag recording whether it is
        // currently expanded.
        findViewById<IconFontTextView>(R.id.iftMore).singleClick { _ ->
            if (!::parentView.isInitialized) {
                parentView = createParentView(result,
                                              intent.getParcelableExtra<DelayInterestRequest>("request"))
            }
            if (findViewById<IconFontTextView>(R.id.iftMore).isActivated) {
                // Removing the view clears its parent, which switches filename() back to the
                // summary name.
                findViewById<LinearLayout>(R.id.layoutContent).removeView(parentView)
                findViewById<IconFontTextView>(R.id.iftMore).isActivated = false
                findViewById<IconFontTextView>(R.id.iftMore).text = "查看计算明细 "
                findViewById<IconFontTextView>(R.id.iftMore).setIcon(7, 5, R.string.icon_triangle_down)
            } else {
                // Index 2 places the panel as the third child of layoutContent, so that container
                // must already hold at least two children or addView throws. The panel gets 5 dp
                // start and end margins.
                findViewById<LinearLayout>(R.id.layoutContent).addView(parentView,
                                                                       2,
                                                                       ViewGroup.MarginLayoutParams(
                                                                               ViewGroup.LayoutParams.MATCH_PARENT,
                                                                               ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                                                                           marginStart =
                                                                               WindowUtils.dip2Px(5f)
                                                                           marginEnd =
                                                                               WindowUtils.dip2Px(5f)
                                                                       })
                findViewById<IconFontTextView>(R.id.iftMore).isActivated = true
                findViewById<IconFontTextView>(R.id.iftMore).text = "收起计算明细 "
                findViewById<IconFontTextView>(R.id.iftMore).setIcon(7, 5, R.string.icon_triangle_up)
            }
        }
    }

    private fun createParentView(delayInterestResult: DelayInterestResult,
                                 delayInterestRequest: DelayInterestRequest?) =
        LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            // A null pbcDetailInfo leaves the panel with only its title row.
            val pbcDetailInfo = delayInterestResult.pbc.pbcDetailInfo
            addView(layoutInflater.inflate(R.layout.item_detail_title, this, false)
                        .apply {
                            // The title uses the second element of the request's rate pair
                            // followed by the "calculation process" label.
                            itemDetailTitle.text =
                                delayInterestRequest?.rate?.second + "计算过程："
                        })
            pbcDetailInfo?.forEach { pbcBreakdown ->
                addView(layoutInflater.inflate(R.layout.item_calculate_delay_interest, this, false)
                            .apply {
                                // Each breakdown row shows its period and day count, in the form
                                // "begin至end（30天）", followed by the rate in percent and the
                                // interest in yuan on two lines.
                                txtTime.text =
                                    "${pbcBreakdown.begin}至${pbcBreakdown.end}（${pbcBreakdown.days}天）"
                                txtInterest.text =
                                    "利率：${pbcBreakdown.rate}%\n利息：${pbcBreakdown.money}元"
                                // The warning line appears only when rateTitle is non-empty. Its
                                // text, prefixed with an asterisk, is set in either case.
                                txtWarning.visibility = if (TextUtils.isEmpty(pbcBreakdown.rateTitle)) View.GONE else View.VISIBLE
                                txtWarning.text = "*" + pbcBreakdown.rateTitle
                            },
                        ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                     ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            // A white fill wrapped by the helper's left-and-right radius drawable visually
            // separates the panel from the surrounding content.
            background = ShadowDrawableHelper.leftAndRightRadiusDrawable(context,
                                                                         ColorDrawable(Color.WHITE))
        }

    override fun showResult2(result: List<Pair<String, String>>) {
    }

    /**
     * Assigned lazily by the detail-button handler; filename() guards every read with
     * isInitialized.
     */
    private lateinit var parentView: View
}
