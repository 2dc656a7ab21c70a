/*
 * Presents the result of a penal sum calculation. It turns the request into label/value rows for
 * the view, passes the result on unchanged, and builds a plain text summary for copying. The
 * request and the result may each be null, and any part whose source is null is skipped.
 */
package com.sysator.cicada.tools.calculator.penalsum.output

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.tools.calculator.CalculateResult
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult

class PenalSumResultPresenter(view: IPenalSumResultView, module: IPenalSumResultModule,
                              override val request: PenalSum? = null, private val result: PenalSumResult?)
    : BasePresenterImpl<IPenalSumResultView, IPenalSumResultModule>(view, module), IPenalSumResultPresenter {

    /**
     * This is built once on first access, and is empty when either side is null. Rate types other
     * than DEFAULT_BANK and DEFAULT_LPR get an extra first line with the type name and the rate in
     * percent.
     */
    override val copyData: String by lazy {
        if (request != null && result != null) {
            if (request.rateType != PenalSum.DEFAULT_BANK && request.rateType != PenalSum.DEFAULT_LPR) {
                """
                    ${request.rateType.typeName}：${request.rate}%
                    逾期天数：${result.totalDays}天
                    违约金额：${result.totalInterest}元
                """.trimIndent()
            } else {
                """
                    逾期天数：${result.totalDays}天
                    违约金额：${result.totalInterest}元
                """.trimIndent()
            }
        } else
            ""
    }

    override fun subscribe() {
        if (request != null) {
            // This uses the same rate-type test as copyData to choose the third row: the agreed
            // rate for custom types, otherwise the agreed multiple.
            val pair = if (request.rateType != PenalSum.DEFAULT_BANK && request.rateType != PenalSum.DEFAULT_LPR)
                "约定利率 (%)" to request.rate.toString()
            else
                "约定倍数" to request.multiper

            val list = arrayListOf(
                    "标的金额" to request.amount + "元",
                    "利率类型" to request.rateType.typeName,
                    pair,
                    "起算日" to request.startTime.toString("yyyy.MM.dd"),
                    "结算日" to request.endTime?.toString("yyyy.MM.dd")
            )

            view.showRequest(list as List<Pair<String, String>>)
        }
        if (result != null)
            view.showResult(result as CalculateResult)
    }
}
