/*
 * Holds one finance approval record as Gson fills it from the @SerializedName keys, with contract,
 * seal, invoice, receipt and expenditure fields side by side in one flat class. Helper methods
 * turn stored codes into Chinese display labels, and each falls back to an empty string, null or
 * "无" when a code is unknown. getFinanceState and toList take the same type code (4 seal, 5
 * contract, 6 invoice, 7 receipt, 8 expenditure) to choose a status label and the label/value rows
 * to show. getIncomeName and getInvoiceName flatten the linked record lists into multi-line text,
 * and toList places that text inside its rows. getFinanceState and the invoice branch of toList
 * read handleRecord, so it must be set before they are called.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import com.sysator.cicada.utils.FormatNumber

class FinanceContentBean {
    @SerializedName("name")
    var contractName: String? = null//合同名称
    @SerializedName("customer_name")
    var customerName: String? = null//委托方名字
    @SerializedName("contract_number")
    var contractNumber: String? = null//合同编号
    @SerializedName("pay_type")
    var payType: String? = null//付款方式
        set(value) {
            field = value?.replace("-", ".")
        }
    @SerializedName("contract_money")
    var contractMoney: String? = null//合同金额
    @SerializedName("pay_percent")
    var payPercent: String? = null
    @SerializedName("begin_date")
    var beginDate: String? = null//合同开始日期
        set(value) {
            field = value?.replace("-", ".")
        }
    @SerializedName("end_date")
    var endDate: String? = null//合同结束日期
    @SerializedName("project_scope")
    var projectScope: String? = null//项目服务范围
    @SerializedName("delegate_type")
    var delegateType: String? = null//委托形式
    @SerializedName("bank_address")
    var bankAddress: String? = null
    @SerializedName("bank_account")
    var bankAccount: String? = null//银行账号
    @SerializedName("bank_number")
    var bankNumber: String? = null//流水号

    @SerializedName("project_name")
    var projectName: String? = null//关联项目名称
    @SerializedName("project_number")
    var projectNumber: String? = null//项目号
    @SerializedName("project_id")
    var projectId = ""

    @SerializedName("pay_type_id")
    var useType: String? = null

    @SerializedName("stamp_type_name")
    var stampName: String? = null//印章名称
    @SerializedName("stamp_number")
    var stampNumber: String? = null//印章编号
    /**
     * 印章id
     */
    @SerializedName("stamp_type_id")
    var stampTypeId: String? = null//印章id
    @SerializedName("stamp_type")
    var stampType: Int? = null//印章类型
    @SerializedName("stamp_user_is_co_work")
    var stampUserIsCoWork: Boolean? = null
    @SerializedName("stamp_count")
    var stampCount: Int? = null//用章份数
    @SerializedName("stamp_time")
    var stampTime: String? = null//用章时间
    @SerializedName("stamp_user_head_image")
    var stampUserHeadImage: String? = null//用章人头像
    @SerializedName("stamp_user_head_color")
    var stampUserHeadColor: Int? = null//用章人头像颜色
    @SerializedName("stamp_user_workforce")
    var stampUserWorkforce: Boolean? = null//用章人是否在职
    @SerializedName("stamp_user")
    var stampUser: String? = null//用章人
    @SerializedName("stamp_user_id")
    var stampUserId: String? = null//用章人id

    /**
     * 1 转账
     * 2 现金
     * 3 支票
     * 4 汇票
     * 5 支付宝
     * 6 微信
     * 7 刷卡
     * 8 其他
     */
    @SerializedName("income_type")
    var incomeType: String? = null//收款方式
    @SerializedName("income_time")
    var incomeTime: String? = null//收款日期
    @SerializedName("pay_name")
    var payName: String? = null//付款方
    var remark: String? = null//备注
    @SerializedName("pay_type_name")
    var useName: String? = null
    @SerializedName("income_money")
    var incomeMoney: String? = null
    /**
     * 开户行
     */
    var bank: String? = null//开户银行

    /**
     * Starts as an empty list, so getIncomeName can iterate it without a null check and returns
     * "无" when nothing is linked.
     */
    @SerializedName("income_record")
    var incomeRecord = ArrayList<AssociatedReceiptsBean>()

    @SerializedName("expend_name")
    val expendName: String? = null
    @SerializedName("expend_money")
    val expendMoney: String? = null
    @SerializedName("expenditure_date")
    val expenditureDate: String? = null
    @SerializedName("expend_detail_list")
    val expendDetailList = ArrayList<FormatPayDetail>()

    /**
     * 发票类型：1：增值税普通发票 2：增值税电子普通发票 3：增值税专用发票 4：全电发票 9：其他发票
     */
    @SerializedName("invoice_type")
    var invoiceType: Int? = null
    @SerializedName("invoice_type_id")
    var invoiceTypeId: String? = null
    @SerializedName("head_type")
    val invoiceHeadType: Int? = null
    @SerializedName("invoice_money")
    var invoiceMoney: String? = null
    @SerializedName("invoice_title")
    var invoiceTitle: String? = null
    @SerializedName("invoice_number")
    var invoiceNumber: String? = null//发票号码
    @SerializedName("tax_number")
    var taxNumber: String? = null//税号
    @SerializedName("tax_rate")
    val taxRate: String? = null//税率
    @SerializedName("tax_amount")
    val taxAmount: String? = null//税额
    var address: String? = null//注册地址
    @SerializedName("contact_name")
    var contactName: String? = null//联系人
    @SerializedName("contact_phone")
    var contactPhone: String? = null//联系电话
    @SerializedName("invoice_record")
    val invoiceRecord = ArrayList<AssociatedInvoiceBean>()

    @SerializedName("approve_info")
    var approvalInfo: FinanceApproveInfo? = null
    @SerializedName("handle_record")
    val handleRecords: ArrayList<FinanceHandleRecordInfo>? = null
    var handleRecord: FinanceHandleRecordInfo? = null

    @SerializedName("create_time")
    val createTime: String? = null
    @SerializedName("create_user_id")
    var createUserId: String? = null
    @SerializedName("create_user_name")
    var createUserName: String? = null
    /**
     * Defaults to false rather than null when the key is missing.
     */
    @SerializedName("create_user_workforce")
    var createUserWorkforce: Boolean? = false
    @SerializedName("create_user_head_image")
    var createUserHeadImage: String? = null
    @SerializedName("create_user_head_color")
    var createUserHeadColor: Int? = null
    @SerializedName("update_time")
    var updateTime: String? = null
    var id: String? = null
    @SerializedName("contract_type")
    val contractTypeName: String? = null
    var record = ArrayList<FinanceRecordInfo>()
    @SerializedName("is_show_opt_btn")
    var isShowOperateButton: Boolean? = null
    @SerializedName("is_show_approve")
    var isShowApprove: Boolean? = null
    @SerializedName("manage_id")
    var manageId: String? = null

    @SerializedName("file_list")
    var fileList = ArrayList<FinanceFileBean>()
    @SerializedName("fixed_money")
    var fixedMoney: String? = null

    var status: Int? = null
    @SerializedName("manage_status")
    var manageStatus: Int? = null

    val invoiceTypeName: String @JvmName("invoiceTypeNameProp") get() = getInvoiceTypeName()
    fun getInvoiceTypeName(): String = when (this.invoiceType) {
        1 -> "增值税普通发票"
        2 -> "增值税电子普通发票"
        3 -> "增值税专用发票"
        4 -> "全电发票"
        9 -> "其他发票"
        else -> ""
    }

    /**
     * JvmName avoids a JVM signature clash with getPayOutName(). The function compares payType
     * with "1", "2" and "3" after the setter's dash replacement, which leaves those values
     * unchanged.
     */
    val payOutName: String @JvmName("payOutNameProp") get() = getPayOutName()
    fun getPayOutName(): String = when (this.payType) {
        "1" -> "一次性付费"
        "2" -> "阶段性付费"
        "3" -> "风险收费"
        else -> ""
    }


    /**
     * Unlike the other label helpers, this one returns null for an unknown code, so callers must
     * handle a null label.
     */
    val delegateTypeName: String? @JvmName("delegateTypeNameProp") get() = getDelegateTypeName()
    fun getDelegateTypeName(): String? = when (this.delegateType) {
        "1" -> "全风险代理"
        "2" -> "半风险代理"
        else -> null
    }

    /**
     * The JvmName is needed because the property getter would compile to isRiskModeAll(), the same
     * name as the function below. It is true only when delegateType is exactly "1".
     */
    val isRiskModeAll: Boolean @JvmName("isRiskModeAllProp") get() = isRiskModeAll()
    fun isRiskModeAll() = delegateType == "1"

    /**
     * Builds the creator's member entry with an empty id and head colour 1 as fallbacks. The
     * fourth constructor argument is always null.
     */
    fun getMember(): MemberBean = MemberBean(createUserId ?: "", createUserName, createUserHeadImage, null, createUserHeadColor
            ?: 1)

    /**
     * Statuses 1 and 2 pick a label by type, 3 gives the same label for any type, and 5 and 6 give
     * a label only when type is 6. For example, status 2 with type 7 returns "已收款". A null
     * handleRecord, status 4 or any other status returns "".
     */
    fun getFinanceState(type: Int): String {
        return when (handleRecord?.status) {
            1 -> when (type) {
                4 -> "待盖章"
                5 -> "待确认"
                6 -> "待开票"
                7 -> "待收款"
                8 -> "待批准"
                else -> ""
            }
            2 -> {
                when (type) {
                    4 -> "已盖章"
                    5 -> "已确认"
                    6 -> "已开票"
                    7 -> "已收款"
                    8 -> "已批准"
                    else -> ""
                }

            }
            3 -> "已驳回"
            4 -> ""
            5 ->
                if (type == 6)
                    "已作废"
                else ""
            6 ->
                if (type == 6)
                    "已领取"
                else ""

            else -> ""
        }
    }

    /**
     * Type 4 uses the stamp type id, falling back to "". Type 5 always returns the constant "4",
     * and every other type returns "".
     */
    fun getCategoryId(type: Int): String = when (type) {
        4 -> stampTypeId ?: ""
        5 -> "4"
        else -> ""
    }

    val payTypeName: String @JvmName("payTypeNameProp") get() = getPayTypeName()
    /**
     * Reads incomeType, not payType. An unknown or null code yields "无", whereas
     * getInvoiceTypeName yields "".
     */
    fun getPayTypeName(): String = when (this.incomeType) {
        "1" -> "转账"
        "2" -> "现金"
        "3" -> "支票"
        "4" -> "汇票"
        "5" -> "支付宝"
        "6" -> "微信"
        "7" -> "刷卡"
        "8" -> "其他"
        else -> "无"
    }

    fun getIncomeName(): String {
        val s = StringBuilder()
        // Each receipt becomes an amount line, formatted with thousand separators, followed by a
        // payer line that shows "无" when the payer is null or empty. Receipts are separated by a
        // blank line, so two records give "金额：…\n付款方：…\n\n金额：…\n付款方：…".
        this.incomeRecord.forEachIndexed { index, bean ->
            s.append("金额：${FormatNumber.addThousandMoneySeparator(bean.incomeMoney)}\n付款方：${bean.payName.takeUnless { it.isNullOrEmpty() }
                ?: "无"}")
            if (index != this.incomeRecord.size - 1)
                s.append("\n\n")
        }
        // The trim removes edge whitespace, and an empty list ends up as "无".
        return s.toString().trim().takeIf { it.isNotEmpty() } ?: "无"
    }

    fun getInvoiceName(): String {
        val s = StringBuilder()
        // Each invoice's own getMessage text is joined with blank lines. This result is not
        // trimmed, so only a fully empty string falls back to "无".
        this.invoiceRecord.forEachIndexed { index, bean ->
            s.append(bean.getMessage())
            if (index != this.invoiceRecord.size - 1)
                s.append("\n\n")
        }
        return s.toString().takeIf { it.isNotEmpty() } ?: "无"
    }

    // 项目信息
    fun projectInfoList(): List<Pair<String, String>> {
        val list = ArrayList<Pair<String, String>>()
        // The name falls back to "" while the number falls back to "无", so a missing name shows as
        // a blank value.
        list.add("项目名称：" to (projectName.takeUnless { it.isNullOrEmpty() }
                ?: ""))
        list.add("项目编号：" to (projectNumber.takeUnless { it.isNullOrEmpty() }
                ?: "无"))
        list.add("项目id:" to projectId)
        return list
    }

    /**
     * Returns an empty list for any type not handled below.
     */
    fun toList(type: Int): List<Pair<String, String>> {
        val list = ArrayList<Pair<String, String>>()
        when (type) {
            // 合同信息
            5 -> {
                // Only null becomes "". An empty name stays empty rather than showing "无".
                list.add("合同名称：" to (contractName
                        ?: ""))
                list.add("委托方：" to (customerName.takeUnless { it.isNullOrEmpty() }
                        ?: "无"))
                list.add("合同编号：" to (contractNumber.takeUnless { it.isNullOrEmpty() }
                        ?: "无"))
                // The raw value goes straight to FormatNumber with no local fallback, so null
                // handling is left to that helper. The same applies to the other money rows.
                list.add("合同金额：" to (FormatNumber.addThousandMoneySeparator(contractMoney)))
                list.add("付款方式：" to getPayOutName())
                list.add("起始日期：" to (beginDate.takeUnless { it.isNullOrEmpty() }
                        ?: "无"))
                list.add("终止日期：" to (endDate.takeUnless { it.isNullOrEmpty() }
                        ?: "无"))
                list.add("备注：" to (remark.takeUnless { it.isNullOrEmpty() } ?: "无"))
            }
            // 用章信息
            4 -> {
                list.add("用章类型：" to (stampName.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("用章编号：" to (stampNumber.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("用章份数：" to (stampCount?.toString() ?: "无"))
                // Dashes become dots and everything from the first 'T' on is dropped, so
                // "x-y-zT10:00" shows as "x.y.z". A null time shows as "".
                list.add("用章时间：" to (stampTime?.replace("-", ".")?.substringBefore("T") ?: ""))
                list.add("用章人：" to (stampUser ?: ""))
                list.add("备注：" to (remark.takeUnless { it.isNullOrEmpty() } ?: "无"))
            }
            // 发票信息
            6 -> {
                // The invoice number appears only for handleRecord statuses 2 and 6, which
                // getFinanceState labels as issued and collected for type 6.
                if (handleRecord?.status == 2 || handleRecord?.status == 6)
                    list.add("发票号码：" to (invoiceNumber.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("发票抬头：" to (invoiceTitle.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("发票金额：" to (FormatNumber.addThousandMoneySeparator(invoiceMoney)))
                list.add("税号：" to (taxNumber.takeUnless { it.isNullOrEmpty() } ?: "无"))
                // Appends a percent sign to the stored rate, so "6" becomes "6%".
                list.add("税率：" to (if (taxRate.isNullOrEmpty()) "无" else "$taxRate%"))
                list.add("税额：" to (FormatNumber.addThousandMoneySeparator(taxAmount)))
                list.add("开户银行：" to (bank.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("银行账号：" to (bankAccount.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("注册地址：" to (address.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("联系人：" to (contactName.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("联系电话：" to (contactPhone.takeUnless { it.isNullOrEmpty() } ?: "无"))
                // Invoice rows list the linked receipts, and receipt rows (type 7) list the linked
                // invoices, which gives the two-way link.
                list.add("关联收款：" to getIncomeName())
                list.add("备注：" to (remark.takeUnless { it.isNullOrEmpty() } ?: "无"))
            }
            // 收款项
            7 -> {
                list.add("收款类型：" to (useName.takeUnless { it.isNullOrEmpty() } ?: "无"))
                list.add("收款金额：" to (FormatNumber.addThousandMoneySeparator(incomeMoney)))
                list.add("支付方式：" to getPayTypeName())
                list.add("付款方：" to (payName.takeUnless { it.isNullOrEmpty() } ?: "无"))
                // Same date reshaping as the stamp time, but a null value shows as "无" here
                // instead of "".
                list.add("收款时间：" to (incomeTime?.replace("-", ".")?.substringBefore("T") ?: "无"))
                // 转账时显示银行信息
                if (incomeType == "1") {
                    list.add("开户银行：" to (bank.takeUnless { it.isNullOrEmpty() } ?: "无"))
                    list.add("银行账号：" to (bankAccount.takeUnless { it.isNullOrEmpty() } ?: "无"))
                    list.add("流水号：" to (bankNumber.takeUnless { it.isNullOrEmpty() } ?: "无"))
                }
                list.add("关联发票：" to getInvoiceName())
                list.add("备注：" to (remark.takeUnless { it.isNullOrEmpty() } ?: "无"))
            }
            // 支出项
            8 -> {
                // Expenditure shows only name, total and date. It has no remark row, and
                // expendDetailList is not rendered here.
                list.add("支出名称：" to (expendName.takeUnless { it.isNullOrEmpty() }
                        ?: "无"))
                list.add("总金额：" to (FormatNumber.addThousandMoneySeparator(expendMoney)))
                list.add("日期：" to (expenditureDate?.replace("-", ".")?.substringBefore("T")
                        ?: "无"))
            }
        }
        return list
    }

}
