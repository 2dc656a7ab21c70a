/*
 * Holds one contract record, with amounts, dates and percentages kept as strings and status codes
 * as integers. Gson's SerializedName annotations map snake_case JSON keys onto the camelCase
 * properties, so the properties are filled when Gson parses the JSON.
 */
package com.sysator.cicada.tools.financemanage.bean

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean

import java.util.ArrayList

/**
 * Kotlin callers must pass status, delegateType, manageStatus and fileList because these
 * parameters have no defaults, while every other parameter does. Some property names differ from
 * their keys: idDel reads is_del, approvalTime reads approval_ctime, userName reads creator_name
 * and userId reads creator.
 */
data class ContractManageBean(
    val id: String = "", val name: String = "",
    @SerializedName("customer_name")
    val customerName: String = "",
    @SerializedName("contract_number")
    val contractNumber: String = "",
    @SerializedName("contract_money")
    val contractMoney: String = "",
    @SerializedName("project_id")
    val projectId: String = "",
    @SerializedName("pay_type")
    val payType: String = "",
    @SerializedName("status")
    val status: Int,
    @SerializedName("remark")
    val remark: String = "",
    @SerializedName("fixed_money")
    val fixedMoney: String = "",
    @SerializedName("is_overtime")
    val isOverTime: Boolean = false,
    @SerializedName("end_date")
    val endDate: String = "",
    @SerializedName("pay_percent")
    val payPercent: String = "",
    @SerializedName("delegate_type")
    val delegateType: Int,
    @SerializedName("begin_date")
    val beginDate: String = "",
    @SerializedName("is_del")
    val idDel: Boolean = false,
    @SerializedName("manage_id")
    val manageId: String = "",
    @SerializedName("manage_status")
    val manageStatus: Int,
    @SerializedName("approval_ctime")
    val approvalTime: String = "",
    @SerializedName("file_list")
    val fileList: ArrayList<FileBean>,
    @SerializedName("head_image")
    val headImage: String = "",
    @SerializedName("creator_name")
    val userName: String = "",
    @SerializedName("creator")
    val userId: String = ""
)
