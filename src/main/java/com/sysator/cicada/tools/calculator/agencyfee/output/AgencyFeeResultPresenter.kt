/*
 * Prepares the agency fee result screen. The raw result text is parsed into label/value pairs
 * once, at construction. subscribe sends the view a summary of the request, when there is one,
 * plus those pairs. copyData turns the same pairs into text lines.
 */
package com.sysator.cicada.tools.calculator.agencyfee.output

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.tools.calculator.CaseType
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult

class AgencyFeeResultPresenter(
    view: IAgencyFeeResultView,
    module: IAgencyFeeResultModule,
    override val request: AgencyFee?,
    result: AgencyFeeResult?
) : BasePresenterImpl<
        IAgencyFeeResultView,
        IAgencyFeeResultModule
        >(view, module), IAgencyFeeResultPresenter {

    // Splits on a full-width comma or semicolon, then splits each piece on the full-width colon
    // and strips 元/件 from the value. For example, "A：100元/件；B：200元/件" gives (A,100),(B,200). A
    // piece with no colon gets the label 律师代理费, and a null result gives an empty list.
    private val pairResult: List<Pair<String, String>> =
        result?.result?.let { details ->
            return@let "[，；]".toRegex()
                .split(details)
                .map {
                    val list = it.split("：")
                    if (list.size < 2) {
                        "律师代理费" to list[0].replace("元/件", "")
                    } else
                        list[0] to list[1].replace("元/件", "")
                }
        }
            ?: ArrayList()

    // Lazy, so the text is built only on first read, with one label：value line per pair.
    override val copyData: String by lazy {
        pairResult
            .joinToString("\n") {
                "${it.first}：${it.second}"
            }
    }

    override fun subscribe() {
        request?.let { agencyFee ->
            ArrayList<Pair<String, String>>().apply {
                add("所属省市" to agencyFee.location.name)
                val caseType: CaseType? = agencyFee.caseType
                add("案件类型" to (caseType?.name ?: ""))
                // Without a case type the case is treated as involving property
                val involved = caseType == null || caseType.status == true
                add("是否涉及财产" to if (involved) "是" else "否")
                if (involved) {
                    // Only property cases get this row, and a null amount prints as 0元.
                    add("诉讼标的（元）" to "${agencyFee.amount ?: 0}元")
                }
            }
        }?.let { view.showRequest(it) }

        view.showResult2(pairResult)
    }
}
