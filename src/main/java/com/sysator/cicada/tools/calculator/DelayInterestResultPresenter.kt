/*
 * Displays a finished delay-interest calculation. subscribe sends the request to the view as
 * label/value pairs and then sends the result. copyData builds a plain-text summary. Both use the
 * same test on rate codes 4 and 5, and for those codes the third rate element is read as a
 * multiple, not a percentage.
 */
package com.sysator.cicada.tools.calculator

import kotlin.collections.arrayListOf
import kotlin.text.trimMargin

class DelayInterestResultPresenter(view: IDelayInterestResultView,
                                    module: IDelayInterestResultModule,
                                    override val request: DelayInterestRequest,
                                    private val result: DelayInterestResult) :
    CalculateResultPresenter(view, module),
    IDelayInterestResultPresenter {

    /**
     * Codes 1–4 have their own labels, and every other code, including 5, falls to the market
     * quote rate label.
     */
    private val rateType: String = when (request.rate.first) {
        1 -> "日利率"
        2 -> "月利率"
        3 -> "年利率"
        4 -> "人民银行同期利率"
        else -> "贷款市场报价利率"
    }

    override fun subscribe() {
        // For codes 4 and 5 the third element is shown as a multiple with no percent sign. For any
        // other code it is shown as a rate with "%" appended.
        val tag = request.rate.first == 4 || request.rate.first == 5

        view.showRequest(arrayListOf(
            "金钱债务额" to request.debt + "元",
            "正常履行金额" to request.normal + "元",
            "利率类型" to rateType,
            if (tag)
                "约定倍数" to request.rate.third
            else
                "约定利率" to request.rate.third + "%",
            "起算日" to request.startTime,
            "结算日" to request.endTime
        ))

        view.showResult(result)
    }

    /**
     * The summary is built on the first read and cached for the rest of this presenter's life.
     */
    override val copyData: String by lazy {
        val tag = request.rate.first == 4 || request.rate.first == 5

        // For codes 4 and 5 there is no rate line, and the general interest comes from
        // result.pbc.total. For other codes a rate line comes first, and the general interest
        // comes from result.fixed.money.
        if (tag)
            """计息总天数：${result.totalDays}天
                |还应执行金钱债务：${result.outstanding.money}元
                |延迟期间债务利息：${result.amount}元（①一般债务利息：${result.pbc.total}元、②加倍部分债务利息：${result.penalty.money}元）
                        """.trimMargin()
        else """$rateType：${request.rate.third}%
                |计息总天数：${result.totalDays}天
                |还应执行金钱债务：${result.outstanding.money}元
                |延迟期间债务利息：${result.amount}元（①一般债务利息：${result.fixed.money}元、②加倍部分债务利息：${result.penalty.money}元）
                        """.trimMargin()
    }
}
