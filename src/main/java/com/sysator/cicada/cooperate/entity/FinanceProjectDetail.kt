package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * 项目财务项详情
 * @param approvalId 审批id
 * @param approvalStatus 审批状态
 * @param approvalType 审批类型
 * @param approver 审批人
 * @param bizId 业务id
 * @param endTime 结束时间
 * @param projectId 项目id
 * @param startTime 开始时间
 * @param starter 发起人
 */
data class FinanceProjectDetail(
    @SerializedName("approvalId")
    val approvalId: String,
    @SerializedName("approvalStatus")
    val approvalStatus: String,
    @SerializedName("approvalType")
    val approvalType: String,
    @SerializedName("approver")
    val approver: Any,
    @SerializedName("bizId")
    val bizId: String,
    @SerializedName("endTime")
    val endTime: Any,
    @SerializedName("projectId")
    val projectId: String,
    @SerializedName("startTime")
    val startTime: String,
    @SerializedName("starter")
    val starter: String
)
