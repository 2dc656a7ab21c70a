/*
 * Reacts to a click on an approval's finance record according to the activity's current finance
 * type. INVOICE and PAY records open one FinanceOperateDialog set-up, and CONTRACT and STAMP
 * records open another. Each dialog's callback hands the entered values back to the presenter
 * through this handler's activity and bean. Any other type skips the dialog and loads the finance
 * detail instead.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.view.View
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment.FinanceType
import com.sysator.cicada.tools.approval.finance.FinanceContentBean

class FinanceOperateClickHandler(
    val activity: ApprovalDetailV2Activity,
    val financeContentBean: FinanceContentBean
) : ((View) -> Unit) {
    override fun invoke(view: View) {
        // A null financeType matches none of the listed cases, so it falls through to the else
        // branch.
        when (activity.financeType) {
            FinanceType.INVOICE,
            FinanceType.PAY -> {
                FinanceOperateDialog.newInstance(
                    projectId = financeContentBean.projectId,
                    showNumber = activity.financeType == FinanceType.INVOICE,
                    showNumberRule = false,
                    showFile = true,
                    number = when (activity.financeType) {
                        // Only INVOICE pre-fills the bean's invoice number. PAY starts empty, and
                        // its number field is hidden because showNumber is false.
                        FinanceType.INVOICE -> financeContentBean.invoiceNumber
                        else -> ""
                    },
                    numberId = "",
                    categoryId = null,
                    title = if (activity.financeType == FinanceType.INVOICE) "确认开票" else "确认${activity.financeType?.typeName ?: ""}",
                    numberHint = if (activity.financeType == FinanceType.INVOICE) "请输入发票编号" else "请输入编号或选择一个编号规则"
                ).apply {
                    // Both callback classes call passFinanceOperate with the same arguments, so
                    // choosing this class over the contract one does not change what is sent.
                    callBack = FinanceOperateCallbackInvoice(this@FinanceOperateClickHandler)
                }.show(
                    activity.supportFragmentManager,
                    FinanceOperateDialog::class.java.simpleName
                )
            }
            FinanceType.CONTRACT,
            FinanceType.STAMP -> {
                FinanceOperateDialog.newInstance(
                    projectId = financeContentBean.projectId,
                    showNumber = true,
                    showNumberRule = true,
                    showFile = true,
                    number = when (activity.financeType) {
                        FinanceType.CONTRACT -> financeContentBean.contractNumber
                        FinanceType.STAMP -> financeContentBean.stampNumber
                        else -> ""
                    },
                    numberId = "",
                    categoryId = when (activity.financeType) {
                        // CONTRACT always passes the fixed category "4", while STAMP takes its
                        // category from the bean's stampTypeId.
                        FinanceType.CONTRACT -> "4"
                        FinanceType.STAMP -> financeContentBean.stampTypeId
                        else -> ""
                    },
                    title = "确认${activity.financeType?.typeName ?: ""}",
                    numberHint = "请输入/选择${if (activity.financeType == FinanceType.CONTRACT) "合同" else "用章"}编号"
                ).apply {
                    callBack = FinanceOperateCallbackContract(this@FinanceOperateClickHandler)
                }.show(activity.supportFragmentManager, FinanceOperateDialog::class.java.simpleName)
            }
            else -> {
                // Every type other than the four above ends up here. The flag is set before
                // loadFinanceDetail is called, and the load always asks for INCOME using the
                // bean's id, or an empty string when id is null.
                activity.requestFinanceDetailFor = 4
                activity.financePresenter.loadFinanceDetail(
                    FinanceType.INCOME,
                    financeContentBean.id ?: ""
                )
            }
        }

    }

}
