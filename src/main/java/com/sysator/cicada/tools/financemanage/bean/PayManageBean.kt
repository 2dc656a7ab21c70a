/*
 * Holds one payment approval record for the finance screens, read from snake_case JSON keys that
 * SerializedName maps onto the Kotlin property names.
 */
package com.sysator.cicada.tools.financemanage.bean

import com.google.gson.annotations.SerializedName

/**
 * Only id and status have no defaults, so code that builds one directly must pass both; money and
 * approval time are kept as raw strings.
 */
data class PayManageBean(
    val id: String,
    @SerializedName("invoice_title")
    val invoiceName: String = "", // 发票抬头
    @SerializedName("project_name")
    val projectName: String = "", // 审批事由
    @SerializedName("project_id")
    val projectId: String = "",
    @SerializedName("manage_id")
    val manageId: String = "",// 审核流程Id
    @SerializedName("expend_money")
    val money: String = "", // 付款金额
    @SerializedName("status")
    val status: Int, // 审核状态
    @SerializedName("approval_ctime")
    val approvalTime: String = "", // 审核时间
    @SerializedName("head_image")
    val headImage: String = "", // 审核图片
    @SerializedName("creator_name")
    val userName: String = "", // 创建用户
    @SerializedName("creator")
    val userId: String = "" // 创建用户Id
)
