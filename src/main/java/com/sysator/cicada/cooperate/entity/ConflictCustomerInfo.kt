package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * 冲突检测请求客户信息
 */
class ConflictCustomerInfo {
    /** 排除已有客户 */
    @SerializedName("exist_customer_ids")
    var excludeCustomer: ArrayList<String> = arrayListOf()

    /** 新增客户 */
    @SerializedName("new_customer_list")
    var newCustomer: ArrayList<String> = arrayListOf()
}
