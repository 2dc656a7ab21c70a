/*
 * Forwards the values entered in the contract or stamp confirmation dialog to the activity's
 * presenter, together with the parent handler's content bean and the activity's current finance
 * type.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

class FinanceOperateCallbackContract(
    private val parent: FinanceOperateClickHandler
) : ((String?, String?, String?, ArrayList<String>?) -> Unit) {
    override fun invoke(number: String?, rule: String?, description: String?, importantFiles: ArrayList<String>?) {
        parent.activity.presenter.passFinanceOperate(
            number, rule, description, importantFiles,
            parent.financeContentBean, parent.activity.financeType
        )
    }

}
