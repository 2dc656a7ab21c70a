/*
 * Holds one approval item as Gson reads it from a JSON payload with header, approval, project,
 * file and approval-record sections. It turns that data into display text for the screen.
 * getStateName maps the header's numeric state to a status label. getFinanceState picks a
 * finance-specific label from the project's handling-record status and this bean's own type, and
 * falls back to getStateName otherwise. toList builds the label/value rows for the detail view,
 * choosing the row set by headInfo.type and putting "无" where a value is missing.
 */
package com.sysator.cicada.tools.approval.content

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.ApprovalRecordBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.finance.contract.create.AgencyModeInfo
import com.sysator.cicada.tools.finance.contract.create.PaymentMethodInfo
import com.sysator.cicada.tools.finance.invoice.InvoiceType
import com.sysator.cicada.utils.FormatNumber

class ApprovalContentBean {

    /**
     * Numbering info read from the "serial_num_info" key; nothing in this class reads it.
     */
    @SerializedName(value = "serial_num_info")
    var caseNumberInfo: CaseNumberInfo? = null

    /*
     * 标志了数据类型
     */
    @SerializedName(value = "type")
    var type = 0
        private set


    @SerializedName(value = "head_info")
    var headInfo: HeadInfo = HeadInfo()
        private set

    @SerializedName(value = "approve_info")
    var approvalInfo: ApprovalInfo = ApprovalInfo()
        private set

    @SerializedName(value = "project_info")
    var projectInfo: ProjectInfo = ProjectInfo()
        private set

    @SerializedName(value = "file_list")
    var files = ArrayList<FileBean>()
        private set

    @SerializedName(value = "approve_record")
    var approvalProcessBeen = ArrayList<ApprovalRecordBean>()
        private set

    /**
     * Builds a new MemberBean on every access from the current headInfo fields; nothing is cached,
     * so later changes to headInfo show up on the next read.
     */
    val member: MemberBean
        get() = MemberBean(
            userId = headInfo.userId,
            username = headInfo.username,
            avatar = headInfo.avatar,
            colourFlag = headInfo.colorFlag
        )


    /**
     * The handling record's status string decides between the pending wording ("1") and the
     * completed wording ("2") for types 6 to 10. For example, status "1" with type 7 gives "待开票",
     * but status "1" with type 3 falls through to getStateName and uses headInfo.state.
     */
    fun getFinanceState(): String {
        return when (projectInfo.handleRecord?.status) {
            "1" ->
                when (type) {
                    6 -> "待盖章"
                    7 -> "待开票"
                    8 -> "待确认"
                    9 -> "待收款"
                    10 -> "待批准"
                    else -> getStateName()
                }
            "2" ->
                when (type) {
                    6 -> "已盖章"
                    7 -> "已开票"
                    8 -> "已确认"
                    9 -> "已收款"
                    10 -> "已批准"
                    else -> getStateName()
                }
            "3" -> "已驳回"
            // A missing handling record, or any status other than "1", "2" or "3", defers to the
            // header's own state.
            null -> getStateName()
            else -> getStateName()
        }

    }

    fun getStateName(): String {
        // Numbering runs from 1 to 19. An unknown or zero state gives an empty string, not a
        // placeholder, so callers may render a blank label.
        return when (headInfo.state) {
            1 -> "审批中"
            2 -> "已审批"
            3 -> "已驳回"
            4 -> "已撤销"
            5 -> "已中止"
            6 -> "已过期"
            7 -> "已删除"
            8 -> "待盖章"
            9 -> "待开票"
            10 -> "已盖章"
            11 -> "已开票"
            12 -> "待确认"
            13 -> "已确认"
            14 -> "已作废"
            15 -> "已领取"
            16 -> "待收款"
            17 -> "已收款"
            18 -> "待批准"
            19 -> "已批准"
            else -> ""
        }
    }

    /**
     * KEY VALUE 的List
     */
    fun toList(): List<Pair<String, String>> {
        // 可能会缺失的信息通过表单可能缺失数据的特点逐一校验
        return when (headInfo.type) {
            // The first row set takes the project name and customer details from approvalInfo
            // rather than projectInfo. Only the first customer, and that customer's first contact,
            // are shown.
            1 -> mutableListOf<Pair<String, String>>().apply {
                add(
                    Pair(
                        "项目名称：",
                        approvalInfo?.name?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
                if (approvalInfo?.customerInfos?.isNotEmpty()!!) {
                    val customerInfo = approvalInfo?.customerInfos?.get(0)

                    add(
                        Pair(
                            "客户名称：",
                            customerInfo?.name?.takeIf { it.isNotEmpty() } ?: "无"
                        )
                    )

                    val contactInfo = customerInfo?.contactInfos

                    // With no contacts, placeholder rows keep the contact and phone rows in the
                    // list. The list then still has five rows, the same count as when data is
                    // present.
                    if (contactInfo?.isNotEmpty()!!) {
                        add(
                            Pair(
                                "联系人：",
                                contactInfo!![0].contactName?.takeIf { it.isNotEmpty() } ?: "无"
                            )
                        )
                        add(
                            Pair(
                                "联系电话：",
                                contactInfo!![0].contactPhone?.takeIf { it.isNotEmpty() } ?: "无"
                            )
                        )
                    } else {
                        add(Pair("联系人：", "无"))
                        add(Pair("联系电话：", "无"))
                    }
                } else {
                    // With no customers, all three customer-related rows still appear with "无", so
                    // the row count stays fixed at five.
                    add(Pair("客户名称：", "无"))
                    add(Pair("联系人：", "无"))
                    add(Pair("联系电话：", "无"))
                }
                add(
                    Pair(
                        "业务类型：",
                        approvalInfo?.projectScope?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
            }
            // Types 2 to 5 produce the same three rows. The project name is used as is, without
            // the empty-to-"无" fallback that the number and remark get.
            2 -> {
                arrayListOf(
                    Pair("项目名称：", projectInfo.projectName),
                    Pair(
                        "项目编号：",
                        projectInfo.projectNumber.takeIf { it.isNotEmpty() } ?: "无"
                    ),
                    Pair(
                        "审批备注：",
                        approvalInfo?.remark?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
            }

            3 -> {
                arrayListOf(
                    Pair("项目名称：", projectInfo.projectName),
                    Pair(
                        "项目编号：",
                        projectInfo.projectNumber.takeIf { it.isNotEmpty() } ?: "无"
                    ),
                    Pair(
                        "审批备注：",
                        approvalInfo?.remark?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
            }
            4 -> {
                arrayListOf(
                    Pair("项目名称：", projectInfo.projectName),
                    Pair(
                        "项目编号：",
                        projectInfo.projectNumber.takeIf { it.isNotEmpty() } ?: "无"
                    ),
                    Pair(
                        "审批备注：",
                        approvalInfo?.remark?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
            }
            5 -> {
                arrayListOf(
                    Pair("项目名称：", projectInfo.projectName),
                    Pair(
                        "项目编号：",
                        projectInfo.projectNumber.takeIf { it.isNotEmpty() } ?: "无"
                    ),
                    Pair(
                        "审批备注：",
                        approvalInfo?.remark?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
            }
            // The stamp time is trimmed to its date part. For example, "YYYY-MM-DDThh:mm" becomes
            // "YYYY.MM.DD". When the time or user is missing it gives an empty string rather than
            // "无", unlike the other rows.
            6 -> {
                arrayListOf(
                    Pair("项目名称：", projectInfo.projectName),
                    Pair("用章类型：", projectInfo.stampName?.takeIf { it.isNotEmpty() } ?: "无"),
                    Pair("用章编号：", projectInfo.stampNumber ?: "无"),
                    Pair("用章份数：", projectInfo.stampCount ?: "无"),
                    Pair("用章时间：", projectInfo.stampTime?.replace("-", ".")?.substringBefore("T") ?: ""),
                    Pair("用章人：", projectInfo.stampUser ?: ""),
                    Pair(
                        "备注：",
                        projectInfo.remark?.takeIf { it.isNotEmpty() } ?: "无"
                    )
                )
            }
            7 -> {

                mutableListOf<Pair<String, String>>().apply {
                    add(Pair("项目名称：", projectInfo.projectName))
                    add(Pair("客户名称：", projectInfo.customerName?.takeIf { it.isNotEmpty() } ?: "无"))
                    // InvoiceType is built from the raw code, with an empty string when the code
                    // is missing, and its name is shown.
                    add(Pair("发票类型：", InvoiceType(projectInfo.invoiceType ?: "").name))
                    // The invoice number row appears only when the handling status parses to 2 or
                    // 6. A non-numeric status parses to null and hides the row.
                    if (projectInfo.handleRecord?.status?.toIntOrNull() == 2 || projectInfo.handleRecord?.status?.toIntOrNull() == 6) {
                        add(Pair("发票编号：", projectInfo.invoiceNumber?.takeIf { it.isNotEmpty() }
                            ?: "无"))
                    }
                    // A null amount shows "无". Otherwise the formatted amount gets the currency
                    // suffix "元".
                    add(
                        Pair(
                            "发票金额：",
                            if (projectInfo.invoiceAmount == null) "无" else FormatNumber.addThousandSeparator(
                                projectInfo.invoiceAmount
                            ) + "元"
                        )
                    )
                    add(Pair("发票抬头：", projectInfo.invoiceTitle?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("税号：", projectInfo.taxNumber?.takeIf { it.isNotEmpty() } ?: "无"))
                    // A rate of "6" is shown as "6%". A null or empty rate shows "无".
                    add(
                        Pair(
                            "税率：",
                            if (projectInfo.taxRate.isNullOrEmpty()) "无" else projectInfo.taxRate + "%"
                        )
                    )
                    // The placeholder is used only when the formatted tax amount comes back empty.
                    add(
                        Pair(
                            "税额：",
                            FormatNumber.addThousandSeparator(projectInfo.taxAmount)
                                .takeIf { it.isNotEmpty() } ?: "无"
                        )
                    )
                    add(Pair("开户银行：", projectInfo.bank?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("银行账户：", projectInfo.bankAccount?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("注册地址：", projectInfo.address?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("联系人：", projectInfo.contactName?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("联系电话：", projectInfo.contactPhone?.takeIf { it.isNotEmpty() } ?: "无"))
                    // The linked-income and, for type 9, linked-invoice texts come from
                    // ProjectInfo helper methods, which supply their own fallback.
                    add(Pair("关联收款：", projectInfo.getIncomeName()))
                    add(Pair("备注：", projectInfo.remark?.takeIf { it.isNotEmpty() } ?: "无"))
                }
            }
            8 -> {
                mutableListOf<Pair<String, String>>().apply {
                    add(Pair("项目名称：", projectInfo.projectName))
                    add(Pair("合同名称：", projectInfo.contractName?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("委托方：", projectInfo.customerName?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("合同编号：", projectInfo.contractNumber?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("合同金额：", FormatNumber.addThousandMoneySeparator(projectInfo.contractAmount)))
                    // The payment method is resolved from its raw code. Only method id "3" adds
                    // the agency-mode rows below.
                    val paymentMethodInfo = PaymentMethodInfo(projectInfo.payment ?: "")
                    add(Pair("付款方式：", paymentMethodInfo.name ?: "无"))
                    if (paymentMethodInfo.id == "3") {
                        val agencyModeInfo = AgencyModeInfo(projectInfo.agencyMode ?: "")
                        add(Pair("代理模式：", agencyModeInfo.name ?: "无"))
                        // Agency mode "2" shows only the percentage, mode "1" shows both fixed
                        // amount and percentage, and any other mode shows only the fixed amount.
                        // For example, mode "1" adds two rows and mode "2" adds one.
                        if (agencyModeInfo.id != "2") {
                            add(Pair("固定金额：", FormatNumber.addThousandMoneySeparator(projectInfo.fixedAmount)))
                        }
                        if (agencyModeInfo.id == "2" || agencyModeInfo.id == "1") {
                            add(Pair("比例：", projectInfo.percentage?.takeIf { it.isNotEmpty() } ?: "无"))
                        }
                    }
                    // Contract dates only have "-" replaced with "."; unlike stamp and income
                    // times, they are not cut at "T".
                    add(Pair("起始日期：", projectInfo.startContractTime?.replace("-", ".")?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("终止日期：", projectInfo.endContractTime?.replace("-", ".")?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("备注：", projectInfo.remark?.takeIf { it.isNotEmpty() } ?: "无"))
                }
            }
            9 -> {
                mutableListOf<Pair<String, String>>().apply {
                    add(Pair("项目名称：", projectInfo.projectName))
                    add(Pair("收款类型：", projectInfo.useName?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("收款金额：", FormatNumber.addThousandSeparator(projectInfo.incomeMoney).takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("支付方式：", projectInfo.getPayTypeName()))
                    add(Pair("付款方：", projectInfo.payName?.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("收款时间：", projectInfo.incomeTime?.replace("-", ".")?.substringBefore("T") ?: "无"))
                    // The bank, account and serial-number rows are added only when incomeType is
                    // "1". For other income types these three rows are left out entirely.
                    if (projectInfo.incomeType == "1") {
                        add(Pair("开户银行：", projectInfo.bank?.takeIf { it.isNotEmpty() } ?: "无"))
                        add(Pair("银行账号：", projectInfo.bankAccount?.takeIf { it.isNotEmpty() } ?: "无"))
                        add(Pair("流水号：", projectInfo.bankNumber?.takeIf { it.isNotEmpty() } ?: "无"))
                    }
                    add(Pair("关联发票：", projectInfo.getInvoiceName()))
                    add(Pair("备注：", projectInfo.remark?.takeIf { it.isNotEmpty() } ?: "无"))
                }
            }
            10 -> {
                mutableListOf<Pair<String, String>>().apply {
                    add(Pair("项目名称：", projectInfo.projectName))
                    add(Pair("项目编号：", projectInfo.projectNumber.takeIf { it.isNotEmpty() } ?: "无"))
                    add(Pair("支出名称：", projectInfo.expendName?.takeIf { it.isNotEmpty() } ?: "无"))
                    // The total uses the money formatter with no null check here, so any fallback
                    // text depends on FormatNumber.
                    add(Pair("总金额：", FormatNumber.addThousandMoneySeparator(projectInfo.expendMoney)))
                    add(Pair("日期：", projectInfo.createTime?.replace("-", ".")?.substringBefore("T") ?: "无"))
                }
            }
            else -> {
                // An unrecognised headInfo.type gives an empty list, so the detail view shows no
                // rows instead of failing.
                ArrayList()
            }
        }
    }

}
