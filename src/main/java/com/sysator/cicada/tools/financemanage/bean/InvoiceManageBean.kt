/*
 * Holds one invoice record read from JSON, with SerializedName tying each property to its key,
 * such as invoice_title to invoiceName; it shares the project, approval and creator keys with
 * IncomeManageBean.
 */
package com.sysator.cicada.tools.financemanage.bean

import com.google.gson.annotations.SerializedName

/**
 * id, accountStatus and status have no defaults, so every Kotlin construction must supply these
 * three; other fields default to empty strings.
 */
data class InvoiceManageBean(val id: String, @SerializedName("invoice_title")val invoiceName: String = "",
                            @SerializedName("project_name")val projectName: String = "",
                            @SerializedName("invoice_money") val money: String = "",
                             @SerializedName("account_status")val accountStatus: Int,
                             @SerializedName("manage_id")val manageId: String = "",
                            @SerializedName("project_id")val projectId: String = "",
                            @SerializedName("invoice_number")val invoiceNumber: String = "",
                            @SerializedName("status")val status: Int,
                            @SerializedName("approval_ctime")val approvalTime: String = "",
                            @SerializedName("head_image")val headImage: String ="", @SerializedName("creator_name")val userName: String ="", @SerializedName("creator")val userId: String =""
                             )
