/*
 * Holds one seal-use approval record, read from JSON keys such as stamp_number and stamp_type_id
 * that SerializedName renames to Kotlin properties.
 */
package com.sysator.cicada.tools.financemanage.bean

import com.google.gson.annotations.SerializedName

/**
 * It shares the project, manage, money, status, approval time and head image keys with
 * PayManageBean, but reads its creator from user and user_id instead of creator_name and creator.
 * Stamp count stays a string, so any arithmetic needs parsing first.
 */
data class StampManageBean(
    val id: String,
    @SerializedName("title")
    val name: String = "", // 印章名称
    @SerializedName("project_name")
    val projectName: String = "", // 审批事由
    @SerializedName("project_id")
    val projectId: String = "",
    @SerializedName("manage_id")
    val manageId: String = "",// 审核流程Id
    @SerializedName("stamp_number")
    val stampNumber: String = "", // 印章编号
    @SerializedName("stamp_type_name")
    val stampTypeName: String = "", // 印章类型
    @SerializedName("stamp_type_id")
    val stampTypeId: String = "", // 印章类型Id
    @SerializedName("stamp_count")
    val stampCount: String = "", // 印章数量
    @SerializedName("expend_money")
    val money: String = "", // 付款金额
    @SerializedName("status")
    val status: Int, // 审核状态
    @SerializedName("approval_ctime")
    val approvalTime: String = "", // 审核时间
    @SerializedName("head_image")
    val headImage: String = "", // 审核图片
    @SerializedName("user")
    val userName: String = "", // 创建用户
    @SerializedName("user_id")
    val userId: String = "" // 创建用户Id
)
