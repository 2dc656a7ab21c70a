package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.R
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.create.ApprovalType

/**
 * Detail of one approval event. Type codes and statuses are those of ApprovalRecordV2.
 */
class ApprovalDetailV2 {
    var id: String? = null

    @SerializedName(value = "approve_type", alternate = ["approvalType"])
    var approvalType: Int? = null

    /**
     * 1 审批中, 2 已通过, 3 已驳回, 4 已撤回
     */
    @SerializedName(value = "approve_status", alternate = ["approvalStatus"])
    var approvalStatus: Int? = null

    @SerializedName(value = "create_user_dict", alternate = ["createUser"])
    var createUser: MemberBean? = null

    var content: ApprovalContentV2? = null

    var callback: String? = null

    @SerializedName(value = "approval_records", alternate = ["approvalRecords"])
    var approvalRecords: ArrayList<ApprovalRecord>? = null

    @SerializedName(value = "file_detail_list", alternate = ["fileDetailList"])
    var fileDetailList: ArrayList<FileBean>? = null

    @SerializedName(value = "user_operation", alternate = ["userCanOperate"])
    var userCanOperate: Int? = null

    val isUserCanOperate: Boolean
        get() = userCanOperate == 1

    /** Contract, stamp, invoice, income and pay approvals (21 to 25). */
    val isFinanceApproval: Boolean
        get() = approvalType in 21..25

    /** Archive, stop, activate and deprecate approvals of a project (12 to 15). */
    val isProjectOperateApproval: Boolean
        get() = approvalType in 12..15

    /**
     * A project approval whose content carries no conflict result is checked by its project id.
     */
    fun needConflict(): Boolean = approvalType == ApprovalType.CREATE_PROJECT.type
            && content?.conflictInfo == null && !content?.projectInfo?.projectId.isNullOrEmpty()

    val approvalTypeName: String
        get() = when (approvalType) {
            11 -> "立项审批"
            12 -> "归档审批"
            13 -> "中止审批"
            14 -> "激活审批"
            15 -> "作废审批"
            21 -> "合同审批"
            22 -> "用章审批"
            23 -> "开票审批"
            24 -> "收款审批"
            25 -> "支出审批"
            else -> ""
        }

    val stateName: String
        get() = when (approvalStatus) {
            1 -> "审批中"
            2 -> "已通过"
            3 -> "已驳回"
            4 -> "已撤回"
            else -> ""
        }

    val stateNameColor: Int
        get() = when (approvalStatus) {
            2 -> R.color.cooperate_color_safe
            3, 4 -> R.color.cooperate_color_serious
            else -> R.color.cooperate_color_fachan_blue
        }
}
