/*
 * Turns a loan interest request and its computed result into display rows and a copyable text.
 * `copyData` lazily builds "label：value元" lines from the result. `subscribe` sends the request
 * rows to `view.showRequest`, then shows the result and re-parses `copyData` into label/value
 * pairs for `showResult2`. Because of that re-parsing, the line format in `copyData` and the split
 * logic must stay in step. Request amounts are multiplied by 10000 and printed with two decimals.
 */
package com.sysator.cicada.tools.calculator.loaninterest.output

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterest
import com.sysator.cicada.tools.calculator.loaninterest.LoanInterestResult
import java.math.BigDecimal
import java.text.DecimalFormat

class LoanInterestResultPresenter(
    view: ILoanInterestResultView,
    module: ILoanInterestResultModule,
    override val request: LoanInterest?,
    private val result: LoanInterestResult?
) :
    BasePresenterImpl<ILoanInterestResultView, ILoanInterestResultModule>(view, module),
    ILoanInterestResultPresenter {
    /**
     * Computed once, on first access, and empty when `request` is null. Each result line is added
     * only when its field is non-null and non-empty.
     */
    override val copyData: String by lazy {
        if (request != null) {
            val builder = StringBuilder()
            builder.append("贷款总额：${getTotalAmount()}元\n")
            if (result?.month.isNullOrEmpty().not()) {
                builder.append("贷款月数：${result?.month}月\n")
            }
            if (result?.interest.isNullOrEmpty().not()) {
                builder.append("支付利息：${result?.interest}元\n")
            }
            if (result?.totalPayment.isNullOrEmpty().not()) {
                builder.append("还款总额：${result?.totalPayment}元\n")
            }
            if (result?.monthPayment.isNullOrEmpty().not()) {
                builder.append("月均还款：${result?.monthPayment}元\n")
            }
            // The monthly decrease line is written only for the `METHOD_1` payment method.
            if (request.paymentMethod == LoanInterest.METHOD_1) {
                if (result?.deduct.isNullOrEmpty().not()) {
                    builder.append("每月递减：${result?.deduct}元\n")
                }
            }
            builder.toString()
        } else {
            ""
        }
    }

    override fun subscribe() {
        request?.let {
            val requestData = ArrayList<Pair<String, String>>()
            requestData.add("贷款类型" to it.loanType.typeName)
            requestData.add("贷款年限" to "${it.year ?: ""}年")
            // A component loan lists both the fund and the commercial amount and rate. A fund loan
            // lists only the fund pair. Every other type lists only the commercial pair.
            if (it.loanType == LoanInterest.TYPE_HOUSE_COMPONENT) {
                requestData.add("公积金贷款" to "${unitTransferToYuan(it.fundAmount)}元")
                requestData.add("公积金利率" to "${it.fundRate.getRealRateByYear(it.year?.toIntOrNull())}%")
                requestData.add("商业贷款" to "${unitTransferToYuan(it.commercialAmount)}元")
                requestData.add(
                    "商业利率" to if (it.commercialRate == LoanInterest.COMMERCIAL_RATE_1001) {
                        "${DecimalFormat("0.00").format(it.lprRate?.times(100))}%"
                    } else {
                        "${it.commercialRate.getRealRateByYear(it.year?.toIntOrNull())}%"
                    }
                )
            } else if (it.loanType == LoanInterest.TYPE_HOUSE_FUND) {
                requestData.add("贷款金额" to "${unitTransferToYuan(it.fundAmount)}元")
                requestData.add("公积金利率" to "${it.fundRate.getRealRateByYear(it.year?.toIntOrNull())}%")
            } else {
                requestData.add("贷款金额" to "${unitTransferToYuan(it.commercialAmount)}元")
                requestData.add(
                    "商业利率" to if (it.commercialRate == LoanInterest.COMMERCIAL_RATE_1001) {
                        "${DecimalFormat("0.00").format(it.lprRate?.times(100))}%"
                    } else {
                        "${it.commercialRate.getRealRateByYear(it.year?.toIntOrNull())}%"
                    }
                )
            }
            requestData.add("还款方式" to "${it.paymentMethod.name}")

            view.showRequest(requestData)
        }

        result?.let {
            view.showResult(it)
            // Rebuild label/value pairs from the copy text, leaving out the total payment line
            view.showResult2(copyData.split("元\n", "月\n").filter { it.isNotEmpty() && it.contains("还款总额").not() }
                .map { origin ->
                    with(origin.split("：")) {
                        // The earlier split on "元\n" and "月\n" strips the unit, and the full-width
                        // colon separates label from value. For example, "支付利息：1200.00元" becomes
                        // ("支付利息", "¥1200.00"), while "贷款月数：360" stays ("贷款月数", "360") without the
                        // currency sign.
                        this[0] to if (this[0] != "贷款月数") {
                            "¥${this[1]}"
                        } else {
                            this[1]
                        }
                    }
                })
        }
    }

    private fun getTotalAmount(): String {
        // A missing or non-numeric amount becomes null here rather than throwing.
        val totalCommercialAmount = request?.commercialAmount?.toBigDecimalOrNull()
        val totalFundAmount = request?.fundAmount?.toBigDecimalOrNull()
        val amount = when (request?.loanType) {
            // Sums both amounts, treating a missing fund amount as zero; if the commercial amount
            // is missing, the fund amount is used alone. For example, 60 and 40 give 100, printed
            // as "1000000.00".
            LoanInterest.TYPE_HOUSE_COMPONENT -> unitTransferToYuan(
                totalCommercialAmount?.run {
                    this.add(
                        totalFundAmount ?: BigDecimal.ZERO
                    )
                } ?: totalFundAmount
            )
            LoanInterest.TYPE_HOUSE_FUND -> unitTransferToYuan(totalFundAmount)
            // These types use only the commercial amount; a null or unlisted type yields an empty
            // string.
            LoanInterest.TYPE_HOUSE_COMMERCIAL, LoanInterest.TYPE_MORTGAGE, LoanInterest.TYPE_CREDIT -> unitTransferToYuan(
                totalCommercialAmount
            )
            else -> ""
        }
        return amount
    }

    // Amounts are given in units of ten thousand yuan
    private fun unitTransferToYuan(amount: Any?): String {
        val df = DecimalFormat("0.00")
        // Only a `String` or `BigDecimal` is accepted, and anything else, or unparsable text,
        // gives "". For example, "35.5" becomes 355000, printed as "355000.00".
        val result = when (amount) {
            is String -> amount.toBigDecimalOrNull()
            is BigDecimal -> amount
            else -> null
        }?.multiply(BigDecimal(10000))
        return if (result != null) df.format(result) else ""
    }

}
