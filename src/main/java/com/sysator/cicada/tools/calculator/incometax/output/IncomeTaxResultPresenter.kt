/*
 * Turns a stored income tax request and its result into display rows and copyable text. subscribe
 * sends the input summary to the view first and then the result. copyData builds a plain-text
 * summary of the result the first time it is read.
 */
package com.sysator.cicada.tools.calculator.incometax.output

import com.sysator.cicada.tools.calculator.CalculateResultPresenter
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult

class IncomeTaxResultPresenter(
    view: IIncomeTaxResultView,
    module: IIncomeTaxResultModule,
    override val request: IncomeTax?,
    private val incomeTaxResult: IncomeTaxResult?
) : CalculateResultPresenter(view, module), IIncomeTaxResultPresenter {

    /**
     * Each null part is skipped, so a missing request or result leaves that half of the screen
     * unfilled.
     */
    override fun subscribe() {
        request?.let {
            val output = mutableListOf<Pair<String, String>>()
            val incomeType = it.incomeType
            output.add("收入类型" to incomeType.name)
            // Only TYPE_1 has a calculation method row: calMethod 0 labels the amount as pre-tax
            // income, and any other value labels it as after-tax income.
            if (incomeType == IncomeTax.TYPE_1) {
                val isBefore = it.calMethod == 0
                output.add("计算方式" to if (isBefore) "正算税后" else "反推税前")
                output.add(if (isBefore) "税前收入" to "${it.amount ?: 0}元" else "税后收入" to "${it.amount ?: 0}元")
            } else {
                output.add("税前收入" to "${it.amount ?: 0}元")
            }
            // The extra rows depend on the type. TYPE_1 adds two, giving five rows, and TYPE_8
            // adds two, giving four. These fit within the view's eight request slots.
            if (incomeType == IncomeTax.TYPE_1) {
                output.add("各项社会保障费" to "${it.socialSecurity ?: 0}元")
                output.add("专项附加扣除" to "${it.freeAmount ?: 0}元")
            } else if (incomeType == IncomeTax.TYPE_5) {
                output.add("成本、费用及损失" to "${it.costingLoss ?: 0}元")
            } else if (incomeType == IncomeTax.TYPE_8) {
                output.add("财产原值" to "${it.originalAmount ?: 0}元")
                output.add("合理费用" to "${it.reasonableFee ?: 0}元")
            }
            view.showRequest(output)
        }
        incomeTaxResult?.let {
            view.showResult(it)
        }
    }

    /**
     * lazy builds the text once, on first access, and later reads return the same string. Null
     * amounts print as 0 here, not as "0.00".
     */
    override val copyData: String by lazy {
        val sb = StringBuilder()
        incomeTaxResult?.let {
            it.rate?.toBigDecimalOrNull()?.let {
                sb.append("税率：${it}%\n")
            }
            sb.append("应纳税所得额：${it.taxable ?: 0}元\n")
            if (!it.deduct.isNullOrEmpty()) {
                sb.append("速算扣除数：${it.deduct}元\n")
            }
            sb.append("应纳税额：${it.taxAmount ?: 0}元\n")
            sb.append("税后收入：${it.finalIncome ?: 0}元\n")
        }
        sb.toString()
    }
}
