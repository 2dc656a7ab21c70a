/*
 * Gson response saying whether a customer exists, with repeat details from customer_repeat_infos.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class CheckCustomerExistResponse(
    var exists: Boolean? = true,
    @SerializedName("customer_repeat_infos")
    val customerRepeatInfoList: ArrayList<CustomerRepeatInfo>? = null
)
