/*
 * A bank-loan interest calculator screen that gathers loan type, fund and commercial amounts,
 * rates, base point, term and payment method through panels, then hands each choice to the
 * presenter. The presenter answers through showLoanInterest with a LoanInterest, and this view
 * redraws from it. Amount panels report to the presenter only when they lose focus. Sheet
 * selections report through callbacks returned by the opener lambdas. showNewestLPR writes LPR
 * figures into the shared COMMERCIAL_RATE_1001 object and replaces the commercial-rate opener so
 * that object is offered. A result screen that returns RESULT_OK triggers presenter.subscribe, the
 * same call the reset link makes.
 */
package com.sysator.cicada.tools.calculator.loaninterest.input

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import com.sysator.cicada.tools.calculator.loaninterest.LoanType
import com.sysator.cicada.tools.calculator.loaninterest.PaymentMethod
import com.sysator.cicada.tools.calculator.loaninterest.Rate
import com.sysator.cicada.tools.calculator.loaninterest.output.LoanInterestResultActivity
import com.sysator.cicada.tools.calculator.penalsum.NewestLPR
import com.sysator.cicada.view.panels.NumberEditPanel
import kotlinx.android.synthetic.main.activity_loan_interest.*
import java.math.BigDecimal
import java.text.DecimalFormat
import kotlin.text.Regex
import kotlin.text.toBigDecimalOrNull
import kotlin.text.toIntOrNull

class LoanInterestActivity : PresenterActivity<ILoanInterestPresenter>(), ILoanInterestView {

    /**
     * Created on the first touch dispatch and used only by dispatchTouchEvent, together with
     * iftActionLeft.
     */
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_loan_interest

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick {
            onBackPressed()
        }

        iftTitle.text = "银行贷款利息"

        panelLoanType.setKey("贷款类型")
        // The opener fills the sheet list only while it is empty, so later opens reuse it. It
        // writes the preselected index into position[0] and returns the callback for the chosen
        // item. The semicolon after the assignment makes the braces the lambda's result rather
        // than a trailing-lambda argument to indexOf.
        panelLoanType.setOnOpenSheet { data, position ->
            val loanTypes = LoanInterest.loanTypes
            if (data.isEmpty()) {
                data.addAll(loanTypes.map {
                    it to it.typeName
                })
            }
            // indexOf yields -1 when the current type is not in LoanInterest.loanTypes.
            position[0] = loanTypes.indexOf(presenter.getCurrentLoanType());
            { presenter.onLoanTypeSelected(it as LoanType) }
        }

        //公积金贷款
        panelFundAmount.setKeyText("公积金贷款（万元）")
        // Amounts are entered in units of ten thousand; the wrapper shows the full value
        val formatWrapper = object : NumberEditPanel.FormatWrapper {
            // Turns the typed ten-thousands figure into the full amount. For example, "12.5"
            // becomes 125000 and "1.23" becomes 12300. Text that does not parse, such as "" or
            // ".", gives an empty string. "0.##" keeps at most two fraction digits and drops
            // trailing zeros.
            override fun wrap(text: String): String {
                val decimal = text.toBigDecimalOrNull() ?: return ""
                val multiply = decimal.multiply(BigDecimal(10000)) ?: return ""
                return DecimalFormat("0.##").format(multiply)
            }
        }
        panelFundAmount.formatWrapper = formatWrapper
        // The pattern admits up to eight integer digits and an optional point with up to two
        // decimals.
        panelFundAmount.setFilter(
            RegexFilter(Regex("[\\d]{0,8}?(\\.[\\d]{0,2}?)?"), 11)
        )
        // Each edit refreshes the Calculate button. The presenter gets the amount only when focus
        // leaves the field, not on every keystroke.
        panelFundAmount.setPanelListener(object : NumberEditPanel.HintEmptyOnZeroListener() {
            override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
                val afterValueChanged = super.afterValueChanged(editValue, s)
                setBtnCalculateEnable()
                return afterValueChanged
            }

            override fun onFocusChange(
                panel: NumberEditPanel,
                value: EditText,
                hasFocus: Boolean
            ): Boolean {
                val onFocusChange = super.onFocusChange(panel, value, hasFocus)
                if (!hasFocus) {
                    presenter.onFundAmountSetting(panelFundAmount.getValue())
                }
                return onFocusChange
            }
        })

        panelFundRate.setKey("公积金利率")
        panelFundRate.setOnOpenSheet { data, position ->
            if (data.isEmpty()) {
                data.addAll(
                    arrayListOf(
                        LoanInterest.FUND_RATE_100,
                        LoanInterest.FUND_RATE_070,
                        LoanInterest.FUND_RATE_085,
                        LoanInterest.FUND_RATE_110,
                        LoanInterest.FUND_RATE_120,
                        Rate(custom = true)
                    ).map {
                        it to it.name
                    }
                )
            }
            // The match uses Rate equality, and no match gives -1. The custom Rate is the last
            // entry, and selecting it passes that Rate object to the presenter like any other.
            position[0] = data.indexOfFirst { it.first == presenter.getCurrentFundRate() };
            { presenter.onFundRateSelected(it as Rate) }
        }
        //商业贷款
        panelCommercialBasePoint.setKeyText("基点")
        panelCommercialBasePoint.setHint("请输入基点")
        // The pattern admits digits only, with no decimal point.
        panelCommercialBasePoint.setFilter(
            RegexFilter(Regex("[\\d]{0,5}?([\\d]{0,6}?)?"), 3)
        )
        panelCommercialBasePoint.setPanelListener(object : NumberEditPanel.HintEmptyOnZeroListener() {
            override fun onFocusChange(
                panel: NumberEditPanel,
                value: EditText,
                hasFocus: Boolean
            ): Boolean {
                val onFocusChange = super.onFocusChange(panel, value, hasFocus)
                if (!hasFocus) {
                    presenter.onCommercialLPRBasePointSetting(panelCommercialBasePoint.getValue())
                }
                return onFocusChange
            }

            // Returns true without running the superclass handling or refreshing the button, so
            // the base point never affects whether Calculate is enabled.
            override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
                return true
            }
        })
        panelCommercialAmount.setKeyText("商业贷款（万元）")
        panelCommercialAmount.formatWrapper = formatWrapper
        panelCommercialAmount.setFilter(
            RegexFilter(Regex("[\\d]{0,8}?(\\.[\\d]{0,2}?)?"), 11)
        )
        panelCommercialAmount.setPanelListener(object : NumberEditPanel.HintEmptyOnZeroListener() {
            override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
                val afterValueChanged = super.afterValueChanged(editValue, s)
                setBtnCalculateEnable()
                return afterValueChanged
            }

            override fun onFocusChange(
                panel: NumberEditPanel,
                value: EditText,
                hasFocus: Boolean
            ): Boolean {
                val onFocusChange = super.onFocusChange(panel, value, hasFocus)
                if (!hasFocus) {
                    presenter.onCommercialAmountSetting(panelCommercialAmount.getValue())
                }
                return onFocusChange
            }
        })

        panelCommercialRate.setKey("商业利率")
        panelCommercialRate.setOnOpenSheet { data, position ->
            if (data.isEmpty()) {
                data.addAll(
                    arrayListOf(
                        LoanInterest.COMMERCIAL_RATE_100,
                        LoanInterest.COMMERCIAL_RATE_070,
                        LoanInterest.COMMERCIAL_RATE_075,
                        LoanInterest.COMMERCIAL_RATE_080,
                        LoanInterest.COMMERCIAL_RATE_085,
                        LoanInterest.COMMERCIAL_RATE_090,
                        LoanInterest.COMMERCIAL_RATE_095,
                        LoanInterest.COMMERCIAL_RATE_110,
                        LoanInterest.COMMERCIAL_RATE_120,
                        LoanInterest.COMMERCIAL_RATE_130,
                        Rate(custom = true)
                    ).map {
                        it to it.name
                    }
                )
            }
            position[0] = data.indexOfFirst { it.first == presenter.getCurrentCommercialRate() };
            { presenter.onCommercialRateSelected(it as Rate) }
        }


        panelYear.setKey("贷款年限")
        // The year keys "1" to "30" are rebuilt on every open, but they enter the sheet only the
        // first time. The key is the bare number, and the shown title adds 年. The callback passes
        // the key string, so the presenter receives, for example, "15".
        panelYear.setOnOpenSheet { data, position ->
            val list = ArrayList<String>(30)
            (1..30).map { list.add(it.toString()) }
            if (data.isEmpty()) {
                data.addAll(list.map {
                    it to it + "年"
                })
            }
            position[0] = list.indexOf(presenter.getCurrentYear());
            { presenter.onYearSelected(it.toString()) }
        }

        panelPaymentMethod.setKey("还款方式")
        // Each tab pairs a PaymentMethod with its name. The selection callback casts the item back
        // to PaymentMethod.
        panelPaymentMethod.titles = (
            arrayOf(
                LoanInterest.METHOD_1 to LoanInterest.METHOD_1.name,
                LoanInterest.METHOD_2 to LoanInterest.METHOD_2.name
            )
        )
        panelPaymentMethod.setOnTabSelected { presenter.onPaymentMethodSelected(it as PaymentMethod) }


        // The rule title is wrapped by inserting a prefix before it and appending a disclaimer
        // after it.
        val message = SpannableStringBuilder("《银行贷款利息计算规则》").apply {
            insert(0, "依据")
            append("，结果仅供参考")
        }
        txtMessage.text = message

        // Reset reuses presenter.subscribe, the same call onActivityResult makes after a
        // RESULT_OK.
        txtReset.singleClick {
            presenter.subscribe()
        }

        btnCalculate.singleClick {
            presenter.onCalculate()
        }
    }

    override fun createPresenter(): ILoanInterestPresenter {
        return LoanInterestPresenter(this, LoanInterestModule())
    }

    /**
     * Each panel is written only when its current text differs from the model, so unchanged fields
     * are left as they are.
     */
    override fun showLoanInterest(loan: LoanInterest) {
        if (panelLoanType.getValue() != loan.loanType.typeName) {
            panelLoanType.setValue(loan.loanType.typeName)
        }

        // A housing-fund loan shows only the fund group. A combined (component) loan shows both
        // groups. Any other type shows only the commercial group, because isCommercial is
        // everything except TYPE_HOUSE_FUND.
        val isFund =
            loan.loanType == LoanInterest.TYPE_HOUSE_FUND || loan.loanType == LoanInterest.TYPE_HOUSE_COMPONENT
        groupFund.visibility = if (isFund) {
            View.VISIBLE
        } else View.GONE
        // Only the combined type needs separate labels to tell the two amounts apart; otherwise
        // the generic loan-amount label is used.
        val fundRateTitle =
            if (loan.loanType == LoanInterest.TYPE_HOUSE_COMPONENT) "公积金贷款（万元）" else "贷款金额（万元）"
        if (isFund && panelFundAmount.getKey() != fundRateTitle) {
            panelFundAmount.setKeyText(fundRateTitle)
        }
        if (isFund && panelFundAmount.getValue() != loan.fundAmount) {
            panelFundAmount.setValue(loan.fundAmount)
        }

        // The rate text depends on the term. A year that is null or not an integer passes null,
        // and a null rate string is shown as empty.
        val fundRate = loan.fundRate.getRateStringByYear(loan.year?.toIntOrNull())
        if (isFund && panelFundRate.getValue() != fundRate) {
            panelFundRate.setValue(fundRate ?: "")
        }

        val isCommercial = loan.loanType != LoanInterest.TYPE_HOUSE_FUND
        groupCommercial.visibility = if (isCommercial) {
            View.VISIBLE
        } else View.GONE
        // The base-point field appears only when the commercial rate is the shared LPR object.
        panelCommercialBasePoint.visibility =
            if (isCommercial && loan.commercialRate == LoanInterest.COMMERCIAL_RATE_1001) {
                View.VISIBLE
            } else {
                View.GONE
            }
        val commercialRateTitle =
            if (loan.loanType == LoanInterest.TYPE_HOUSE_COMPONENT) "商业贷款（万元）" else "贷款金额（万元）"
        if (isCommercial && panelCommercialAmount.getKey() != commercialRateTitle) {
            panelCommercialAmount.setKeyText(commercialRateTitle)
        }
        if (isCommercial && panelCommercialAmount.getValue() != loan.commercialAmount) {
            panelCommercialAmount.setValue(loan.commercialAmount)
        }

        val commercialRate = loan.commercialRate.getRateStringByYear(loan.year?.toIntOrNull())
        if (isCommercial && panelCommercialRate.getValue() != commercialRate) {
            panelCommercialRate.setValue(commercialRate ?: "")
        }

        if (panelYear.getValue() != loan.year) {
            panelYear.setValue("${loan.year ?: ""}年")
        }

        panelPaymentMethod.select(loan.paymentMethod)

        // Runs after the group visibilities change, because the enable rule reads them.
        setBtnCalculateEnable()
    }

    override fun openResultActivity(loanInterest: LoanInterest, result: LoanInterestResult) {
        // Request code 1 is not checked in onActivityResult; only the result code matters there.
        startActivityForResult(
            LoanInterestResultActivity.getIntent(this, loanInterest, result),
            1
        )
    }

    /**
     * A null NewestLPR leaves both the rates and the opener unchanged.
     */
    override fun showNewestLPR(t: NewestLPR?) {
        t?.run {
            // The LPR values are written into the shared `COMMERCIAL_RATE_1001` object on every
            // delivery.
            LoanInterest.COMMERCIAL_RATE_1001.rate = five_to_more.toString()
            // five_to_more becomes the main rate and one becomes lowRate, presumably for terms
            // chosen by getRateStringByYear.
            LoanInterest.COMMERCIAL_RATE_1001.lowRate = one.toString()
            // This opener replaces the one set in initView. A list that opener already built gets
            // the LPR option inserted first and is not duplicated on later opens. A list that has
            // not been built yet gets the full set with LPR at the head.
            panelCommercialRate.setOnOpenSheet { data, position ->
                if (data.isNotEmpty() && data.none { it.first === LoanInterest.COMMERCIAL_RATE_1001 }) {
                    // This opener replaces the one set in initView. A list that initView's opener
                    // built gets the LPR option first; a custom rate in its last entry stays.
                    data.add(0, LoanInterest.COMMERCIAL_RATE_1001 to LoanInterest.COMMERCIAL_RATE_1001.name)
                } else if (data.isEmpty()) {
                    data.addAll(
                        arrayListOf(
                            LoanInterest.COMMERCIAL_RATE_1001,
                            LoanInterest.COMMERCIAL_RATE_100,
                            LoanInterest.COMMERCIAL_RATE_070,
                            LoanInterest.COMMERCIAL_RATE_075,
                            LoanInterest.COMMERCIAL_RATE_080,
                            LoanInterest.COMMERCIAL_RATE_085,
                            LoanInterest.COMMERCIAL_RATE_090,
                            LoanInterest.COMMERCIAL_RATE_095,
                            LoanInterest.COMMERCIAL_RATE_110,
                            LoanInterest.COMMERCIAL_RATE_120,
                            LoanInterest.COMMERCIAL_RATE_130,
                            Rate(custom = true)
                        ).map {
                            it to it.name
                        }
                    )
                }
                // The comparison runs after any insertion, so the preselected index accounts for
                // the added LPR entry.
                position[0] = data.indexOfFirst { it.first == presenter.getCurrentCommercialRate() };
                { presenter.onCommercialRateSelected(it as Rate) }
            }
        }
    }

    /**
     * Every visible group must have a non-empty amount. For example, for a housing-fund loan the
     * commercial group is GONE, so only the fund amount is needed; for a combined loan both
     * amounts are needed.
     */
    private fun setBtnCalculateEnable() {
        btnCalculate.isEnabled = (groupFund.visibility == View.GONE || panelFundAmount.getValue().length > 0) &&
                (groupCommercial.visibility == View.GONE || panelCommercialAmount.getValue().length > 0)
    }

    /**
     * super.dispatchTouchEvent runs only when the gesture holder returns true. Otherwise the event
     * goes no further and false is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return (gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft))
                && super.dispatchTouchEvent(ev)
    }

    /**
     * Any RESULT_OK reloads through presenter.subscribe, whatever the request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            presenter.subscribe()
        }
    }

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, LoanInterestActivity::class.java))
        }
    }
}
