package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

/**
 * 创建客户响应结果
 */
class CreateCustomerResponse {

    /** 状态 */
    var status: String = ""

    /** 客户标识 */
    @SerializedName("customer_id")
    var customerId = ""

}
