/*
 * Supplies the legal cost result screen. subscribe sends the result and a labelled summary of the
 * request inputs to the view, and copyData builds the copyable text of the fee breakdown.
 */
package com.sysator.cicada.tools.calculator

class LegalCostResultPresenter(
    view: CalculateResultContract.View,
    module: CalculateResultContract.Module,
    override val request: LegalCostInfo,
    val legalCostResult: LegalCostResult
) : CalculateResultPresenter(view, module) {

    override fun subscribe() {
        view.showResult(legalCostResult)
        view.showRequest(mutableListOf(
            "案件类型" to request.caseType.name,
            "是否涉及财产" to if (request.caseType.status) "是" else "否",
            "计算方式" to if (request.calMethod) "全额" else "半额",
            "其他申请" to request.other.second
        ).apply {
            // The amount row goes in at index 2, after the case type and property rows. It is
            // added only when the amount is non-empty and not "0.00", so the summary has four or
            // five rows.
            if ((request.amount.isNotEmpty() && request.amount != "0.00")) {
                add(2, "诉讼标的" to request.amount + "元")
            }
        })
    }

    /**
     * Built on first access and then cached. Each line reads name:value元 and a total line comes
     * last.
     */
    override val copyData by lazy {
        legalCostResult.data.joinToString("\n") {
            // Only the entry with this name gets the other-application label appended in
            // full-width parentheses.
            StringBuilder()
                .append(
                    if (it.name == "其他申请费") "${it.name}（${request.other.second}）"
                    else it.name
                )
                .append(':')
                .append(it.value)
                .append('元')
                .toString()
        } + "\n总计${legalCostResult.total}元"
    }
}
