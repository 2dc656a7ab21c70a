/*
 * Holds one invoice's detail as parsed by Gson, with snake_case JSON keys mapped onto the
 * properties through SerializedName, and turns it into the beans the rest of the finance tools
 * use. Most fields are nullable strings. The conversion methods replace nulls with empty strings,
 * 5 or fixed text so the target constructors get values. toInvoiceBean composes projectInfo and
 * invoiceType with the raw fields. member and user build a MemberBean for the invoicing user, and
 * getIncomeList_2 renders the linked receipts as display text.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.invoice.AssociatedReceiptsBean
import com.sysator.cicada.tools.finance.invoice.InvoiceBean
import com.sysator.cicada.tools.finance.invoice.InvoiceType
import com.sysator.cicada.tools.finance.stamp.create.RecordInfo
import com.sysator.cicada.utils.FormatNumber

/**
 * status overrides the matching member of Invoice. Every other property comes only from the JSON
 * or its default.
 */
data class InvoiceDetailBean(
    val id: String = "",
    override val status: Int = 0,
    @SerializedName("project_id")
    val projectId: String = "",
    @SerializedName("project_name")
    val projectName: String?=null,
    @SerializedName("customer_name")
    val client: String?=null,
    @SerializedName("invoice_type")
    val type: String? =null,
    @SerializedName("invoice_title")
    val title: String?=null,
    @SerializedName("invoice_money")
    val amount: String?=null,
    @SerializedName("invoice_number")
    val number: String? =null,
    @SerializedName("tax_number")
    val dutyNumber: String? =null,
    @SerializedName("tax_rate")
    val taxRate: String?=null,
    @SerializedName("tax_amount")
    val taxAmount: String?=null,
    @SerializedName("is_finance_handle")
    val isFinanceHandle: Boolean = false,
    @SerializedName("income_record")
    var incomeRecord: ArrayList<AssociatedReceiptsBean> = arrayListOf(),
    @SerializedName("income_list")
    var incomeList: ArrayList<String> = arrayListOf(),
    val bank: String?=null,
    @SerializedName("bank_account")
    val account: String?=null,
    val address: String?=null,
    @SerializedName("contact_name")
    val contact: String?=null,
    @SerializedName("contact_phone")
    val phone: String?= null,
    @SerializedName("update_time")
    val updateTime: String?= null,
    @SerializedName("invoice_user_id")
    val userId: String?=null,
    @SerializedName("invoice_user_name")
    val username: String?=null,
    @SerializedName("invoice_user_head_image")
    val userAvatar: String?=null,
    @SerializedName("invoice_user_head_color")
    val userColorFlag: String?= null,
    @SerializedName("approve_process")
    val approvalProcessBean: String?=null,
    @SerializedName("file_list")
    val files:ArrayList<FileBean> = arrayListOf(), //相关附件
    val remark: String? = null,
    @SerializedName("approve_id")
    val approveId: String?=null,
    @SerializedName("record")
    val records: ArrayList<RecordInfo> = arrayListOf()
) : Invoice() {
    // A null type is passed on as an empty string.
    fun invoiceType() = InvoiceType(type?:"")
    fun projectInfo(): ProjectInfo {
        return ProjectInfo(
            projectId,
            projectName?:"", client?:"")
    }

    // The colour flag falls back to 5 when it is null or not numeric. For example "3" gives 3 and
    // "x" gives 5.
    fun member(): MemberBean {
            return MemberBean(
                userId ?: "",
                username,
                userAvatar,
                userColorFlag = userColorFlag?.toIntOrNull() ?: 5
            )
        }

    // Arguments are positional, so their order must follow the InvoiceBean constructor. The
    // process string is wrapped in an ApprovalProcessBean, with null becoming "".
    fun toInvoiceBean(): InvoiceBean {

        return InvoiceBean(
            id,
            this.projectInfo(),
            client,
            invoiceType(),
            title,
            amount,
            number,
            bank,
            taxRate,
            dutyNumber,
            taxAmount,
            incomeRecord?: arrayListOf(),
            incomeList?: arrayListOf(),
            account,
            address,
            contact,
            phone,
            ApprovalProcessBean(approvalProcessBean?:""),
            files?: arrayListOf(),
            remark
        )
    }

    // Each receipt becomes two lines: the amount with thousands separators, then the payer, or "无"
    // when the payer is null or empty.
    fun getIncomeList_2(): String{
        val builder = StringBuilder()
        for (index in incomeRecord.indices){
            val pairStr = "金额：${FormatNumber.addThousandMoneySeparator(incomeRecord[index].incomeMoney)}" +
                    "\n付款方：${incomeRecord[index].payName?.takeIf { it.isNotEmpty() }?:"无"}"
            builder.append(pairStr).apply {
                // A blank line goes only between entries, so two receipts give
                // "金额：…\n付款方：…\n\n金额：…\n付款方：…".
                if (index != incomeRecord.size-1){
                    append("\n\n")
                }
            }
        }
        // With no receipts the text is empty and "无" is returned.
        return builder.toString().trim().takeIf { it.isNotEmpty()}?:"无"
    }

    // A missing user yields a placeholder with "财务" as both id and name. Otherwise only an empty
    // flag defaults to 5, and a non-numeric flag makes toInt throw NumberFormatException.
    fun user(): MemberBean {
        return if (userId.isNullOrEmpty()) {
            MemberBean("财务", "财务", null, userColorFlag = 5)
        } else {
            MemberBean(
                userId,
                username ?: "财务",
                userAvatar,
                userColorFlag = userColorFlag?.takeIf { it.isNotEmpty() }?.toInt() ?: 5
            )
        }
    }

}
