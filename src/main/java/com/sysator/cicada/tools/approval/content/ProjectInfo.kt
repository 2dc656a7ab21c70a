/*
 * Holds the data of one approval item, filled from JSON by Gson under the keys named in each
 * SerializedName, with alternate keys accepted for the project id, number and name. Most mutable
 * properties have private setters, so other code only reads them, and any key missing from the
 * JSON leaves the default: null, an empty string, zero or an empty list. The three methods at the
 * end turn the income type code, the invoice records and the receipt records into text for
 * display. Each method returns "无" when there is nothing to show.
 */
package com.sysator.cicada.tools.approval.content

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import com.sysator.cicada.utils.FormatNumber

/**
 * 项目数据信息
 */
class ProjectInfo {
    /**
     * 项目ID
     */
    @SerializedName(value = "project_id",alternate = ["parent_id"])
    val projectId:String = ""
    /**
     * 项目编号
     */
    @SerializedName(value = "project_number",alternate = ["case_number"])
    val projectNumber:String = ""
    /**
     * 项目名称
     */
    @SerializedName(value = "project_name",alternate = ["parent_name"])
    val projectName:String = ""
    /**
     * 项目状态
     */
    var status = 0
    /**
     * 项目备注
     */
    @SerializedName("remark")
    var remark:String?= null
        /**
         * The private setter blocks writes from other code, so the value can only come from
         * parsing; the same pattern repeats on the properties below.
         */
        private set
    /**
     * 联系人姓名
     */
    @SerializedName("contact_name")
    var contactName:String?= null
        private set
    /**
     * 联系人电话
     */
    @SerializedName("contact_phone")
    var contactPhone:String?= null
        private set
    /**
     * 委托方式
     */
    @SerializedName("delegate_type")
    var agencyMode:String?= null
        private set
    /**
     * 委托代理事项
     */
    @SerializedName("name")
    var contractName:String?= null
        private set
    /**
     * Read from "contract_number"; it stays null when the response has no such key.
     */
    @SerializedName("contract_number")
    var contractNumber: String? = null
        private set
    /**
     * 委托事项金额
     */
    @SerializedName("contract_money")
    var contractAmount:String?= null
        private set
    /**
     * 付款方式
     */
    @SerializedName("pay_type")
    var payment:String?= null
        private set
    /**
     * 一次性付款_固定金额
     */
    @SerializedName("fixed_money")
    var fixedAmount:String?= null
        private set
    /**
     * 按比例分期付款_百分点
     */
    @SerializedName("pay_percent")
    var percentage:String?= null
        private set
    /**
     * 按比例分期付款_类型
     */
    @SerializedName("pay_name")
    var payName:String?= null
        private set
    /**
     * 委托合同_开始时间
     */
    @SerializedName("begin_date")
    var startContractTime:String?= null
        private set
    /**
     * 委托合同_结束时间
     */
    @SerializedName("end_date")
    var endContractTime:String?= null
        private set
    /**
     * 收款类型: 1转账   2现金   3支票   4汇票 5支付宝  6微信  7其他  8刷卡
     */
    @SerializedName("income_type")
    var incomeType:String?= null
        private set
    /**
     * 收款信息 - 收款时间
     */
    @SerializedName("income_time")
    var incomeTime:String?= null
        private set
    /**
     * 收款信息 - 金额
     */
    @SerializedName("income_money")
    var incomeMoney:String?= null
        private set
    /**
     * 发票类型
     */
    @SerializedName("invoice_type")
    var invoiceType:String?= null
        private set
    /**
     * 发票信息 - 发票抬头
     */
    @SerializedName("invoice_title")
    var invoiceTitle:String?= null
        private set
    /**
     * 发票信息 - 发票编号
     */
    @SerializedName("invoice_number")
    var invoiceNumber:String?= null
    /**
     * 税号
     */
    @SerializedName("tax_number")
    var taxNumber:String?= null
        private set
    /**
     * 发票信息 - 金额
     */
    @SerializedName("invoice_money")
    var invoiceAmount:String?= null
        private set
    /**
     * 发票信息 - 税率
     */
    @SerializedName("tax_rate")
    var taxRate:String?= null
        private set
    /**
     * 发票信息 - 税费
     */
    @SerializedName("tax_amount")
    var taxAmount:String?= null
        private set
    /**
     *  收款记录
     */
    @SerializedName("income_record")
    var incomeRecord:ArrayList<AssociatedReceiptsBean> = ArrayList()
    /**
     * 发票记录
     */
    @SerializedName("invoice_record")
    val invoiceRecord:ArrayList<AssociatedInvoiceBean> = ArrayList()
    /**
     * 印章编号
     */
    @SerializedName("stamp_number")
    var stampNumber:String?=null
        private set
    /**
     * 申请时间
     */
    @SerializedName("stamp_time")
    var stampTime:String?=null
        private set
    /**
     * 申请数量
     */
    @SerializedName("stamp_count")
    var stampCount:String?=null
        private set
    /**
     * 经办人
     */
    @SerializedName("stamp_user")
    var stampUser:String?=null
        private set
    /**
     * 印章类型
     */
    @SerializedName("stamp_type")
    var stampType:String?=null
        private set
    /**
     * 印章类型名称
     */
    @SerializedName("stamp_type_name")
    var stampName:String?=null
        private set
    /**
     * 使用类型
     */
    @SerializedName("pay_type_id")
    var useType:String?=null
        private set
    /**
     * 使用类型名称
     */
    @SerializedName("pay_type_name")
    var useName:String?=null
        private set
    /**
     * 支出事项
     */
    @SerializedName("expend_name")
    var expendName:String?=null
        private set
    /**
     * 支出金额
     */
    @SerializedName("expend_money")
    var expendMoney:String?=null
        private set
    /**
     * 付款记录
     */
    @SerializedName("expend_detail_list")
    val expendDetailList:ArrayList<FormatPayDetail> = ArrayList()
    /**
     * 客户名称
     */
    @SerializedName("customer_name")
    var customerName:String?= null
        private set
    /**
     * 开户行
     */
    @SerializedName("bank")
    var bank:String?= null
        private set
    /**
     * 开户行账户
     */
    @SerializedName("bank_account")
    var bankAccount:String?= null
        private set
    /**
     * 开户行号
     */
    @SerializedName("bank_number")
    var bankNumber:String?=null
        private set
    /**
     * 地址及电话
     */
    @SerializedName("bank_address")
    var bankAddress:String?= null
        private set
    /**
     * 联系地址
     */
    @SerializedName("address")
    var address:String?=null
        private set
    /**
     * 审批记录
     */
    @SerializedName("handle_record")
    var handleRecord:HandleRecordInfo?=null
        private set
    /**
     * 创建时间
     */
    @SerializedName("create_time")
    var createTime:String?= null
        private set

    /**
     * Turns the incomeType code into the payment label listed in the incomeType comment; for
     * example "5" gives "支付宝". A null incomeType or any code outside "1" to "8" gives "无".
     */
    fun getPayTypeName():String{
        // The match is on exact strings, so a code with padding or a leading zero, such as "01",
        // falls through to "无".
        return when(incomeType){
            "1" ->{
                "转账"
            }
            "2" ->{
                "现金"
            }
            "3" ->{
                "支票"
            }
            "4" ->{
                "汇票"
            }
            "5" ->{
                "支付宝"
            }
            "6" ->{
                "微信"
            }
            "7" ->{
                "其他"
            }
            "8" ->{
                "刷卡"
            }
            else ->{
                "无"
            }
        }
    }

    /**
     * 获取发票名称
     */
    fun getInvoiceName():String{
        // Builds one text block from every invoice record in list order.
        val sb = StringBuilder()
        invoiceRecord.forEachIndexed { index, bean ->
            sb.append(bean.getMessage())
            // A blank line goes only between records, never after the last one, so records "A" and
            // "B" give "A\n\nB".
            if(index != invoiceRecord.size-1){
                sb.append("\n\n")
            }
        }

        // An empty result, from an empty list or from records whose messages are all empty,
        // becomes null and then "无". Unlike getIncomeName, no trim is done, so output made only of
        // whitespace is returned as is.
        return sb.toString().let {
            it.ifEmpty {
                null
            }
        }?:"无"
    }

    /**
     * 获取收款名称
     */
    fun getIncomeName():String{
        // Each receipt becomes two lines: the amount, passed through
        // FormatNumber.addThousandMoneySeparator, and the payer, where a null or empty payName
        // shows as "无".
        val sb = StringBuilder()
        incomeRecord.forEachIndexed { index, bean ->
            sb.append("金额：${FormatNumber.addThousandMoneySeparator(bean.incomeMoney)}\n" +
                    "付款方：${bean.payName?.let {
                        it.ifEmpty {
                            null
                        }
                    }?:"无"}")
            // The same separator rule as getInvoiceName applies: there is a blank line between
            // records and none at the end.
            if(index != incomeRecord.size-1){
                sb.append("\n\n")
            }
        }
        // Trimming removes leading and trailing whitespace first, so a result that is empty after
        // trimming, including the case with no records, is returned as "无".
        return sb.toString().trim().let {
            it.ifEmpty {
                "无"
            }
        }
    }
}
