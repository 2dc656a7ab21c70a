package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * 冲突检测请求
 */
class CheckConflictRequest {
    /** 客户信息 */
    @SerializedName("customer_infos")
    var customerInfo: ConflictCustomerInfo = ConflictCustomerInfo()

    /** 本方角色标识 */
    @SerializedName("source_role_id_list")
    var sourceRoleList: ArrayList<String> = arrayListOf()

    /** 对方及关联人 */
    @SerializedName("opposite_infos")
    var oppositeList: ArrayList<String> = arrayListOf()

    /** 项目标识 */
    @SerializedName("project_id")
    var projectId: String? = null

    /** 项目范围 */
    @SerializedName("project_scope")
    var projectScope: String? = null
}
