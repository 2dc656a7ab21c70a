/*
 * Builds the calculator menu screen. Each tile gets a label that begins with a newline, a rounded
 * shadow background wrapped around its existing one, an icon-font glyph, and a singleClick handler
 * that opens that calculator's screen. The seven working tiles share one accent-colored span on
 * their glyphs. The last tile is greyed out and only shows a toast. The companion open is how
 * other screens start this one.
 */
package com.sysator.cicada.tools.calculator

import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.agencyfee.input.AgencyFeeActivity
import com.sysator.cicada.tools.calculator.incometax.input.IncomeTaxActivity
import com.sysator.cicada.tools.calculator.loaninterest.input.LoanInterestActivity
import com.sysator.cicada.tools.calculator.penalsum.input.PenalSumInputActivity
import com.sysator.cicada.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_calculator_home.*

class CalculatorHomeActivity : BaseActivity() {

    override fun getContentViewLayoutId(): Int = R.layout.activity_calculator_home

    override fun initView() {
        // The back icon uses the same setIcon call as the tiles but with 14 as its second
        // argument, where the tiles use 12.
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft singleClick {
            onBackPressed()
        }
        // 顶部
        iftTitle.text = "计算器"
        // This one ForegroundColorSpan instance is attached to all seven working glyph strings, so
        // changing its color changes every one of them.
        val spanColor = ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent))
        // 诉讼费
        iftLegalCost.text = "\n诉讼费"
        // The helper is given the tile's current background, so the shadow wraps the background
        // already set on the view.
        iftLegalCost.background = ShadowDrawableHelper.allRadiusDrawable(this, iftLegalCost.background)
        // The span runs from 0 to the string's length, which colors the whole glyph.
        // SPAN_EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from picking up the color.
        iftLegalCost.setIcon(0, 12, SpannableString(getString(R.string.icon_cal_legal_cost)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftLegalCost singleClick {
            LegalCostActivity.open(this)
        }
        // 诉讼期限
        iftLegalLimit.text = "\n诉讼期限"
        iftLegalLimit.background = ShadowDrawableHelper.allRadiusDrawable(this, iftLegalLimit.background)
        iftLegalLimit.setIcon(0, 12, SpannableString(getString(R.string.icon_cal_legal_limit)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftLegalLimit singleClick {
            // The tile is labelled 诉讼期限 but opens DeadlineActivity. The presenter's "deadline"
            // rules branch corresponds to that key.
            DeadlineActivity.open(this)
        }
        // 迟延履行利息
        iftDelayInPerformance.text = "\n迟延履行利息"
        iftDelayInPerformance.background = ShadowDrawableHelper.allRadiusDrawable(this, iftDelayInPerformance.background)
        iftDelayInPerformance.setIcon(0, 12, SpannableString(getString(R.string.icon_cal_delay)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftDelayInPerformance singleClick {
            DelayInterestActivity.open(this)
        }
        // 律师代理费
        iftAgencyFee.text = "\n律师代理费"
        iftAgencyFee.background = ShadowDrawableHelper.allRadiusDrawable(this, iftAgencyFee.background)
        iftAgencyFee.setIcon(0, 12, SpannableString(getString(R.string.icon_cal_agency)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftAgencyFee singleClick {
            AgencyFeeActivity.open(this)
        }
        // 个人所得税
        iftIncomeTax.text = "\n个人所得税"
        iftIncomeTax.background = ShadowDrawableHelper.allRadiusDrawable(this, iftIncomeTax.background)
        // This tile uses the glyph string R.string.icon_cal_compensation, not an icon named after
        // income tax.
        iftIncomeTax.setIcon(0, 12, SpannableString(getString(R.string.icon_cal_compensation)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftIncomeTax singleClick {
            IncomeTaxActivity.open(this)
        }
        // 银行贷款利息
        iftLoanInterest.text = "\n银行贷款利息"
        iftLoanInterest.background = ShadowDrawableHelper.allRadiusDrawable(this, iftLoanInterest.background)
        iftLoanInterest.setIcon(0, 12, SpannableString(getString(R.string.icon_loan_interest)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftLoanInterest singleClick {
            LoanInterestActivity.open(this)
        }
        // 违约金
        iftPenalSum.text = "\n违约金"
        iftPenalSum.background = ShadowDrawableHelper.allRadiusDrawable(this, iftPenalSum.background)
        iftPenalSum.setIcon(0, 12, SpannableString(getString(R.string.icon_falsify_money)).also {
            it.setSpan(spanColor, 0, it.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        })
        iftPenalSum singleClick {
            PenalSumInputActivity.open(this)
        }
        // 敬请期待
        iftOpening.text = "\n敬请期待"
        iftOpening.background = ShadowDrawableHelper.allRadiusDrawable(this, iftOpening.background)
        // This glyph gets no span, so it keeps the text color set on the next line.
        iftOpening.setIcon(0, 12, SpannableString(getString(R.string.icon_in_development)))
        // The light-gray text marks the tile as not yet available, unlike the accent-colored tiles
        // above.
        iftOpening.setTextColor(ContextCompat.getColor(this, R.color.colorLightGray))
        iftOpening singleClick {
            // The only action is a toast; no screen is opened.
            ToastUtils.showToast("功能开发中，敬请期待")
        }
    }

    companion object {
        /**
         * No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity. The intent
         * carries no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, CalculatorHomeActivity::class.java))
        }
    }
}
