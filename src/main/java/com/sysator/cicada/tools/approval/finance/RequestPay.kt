/*
 * Payment approval request body for Gson, with snake_case keys set by SerializedName.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * remark has no annotation, so Gson uses the field name as its key.
 */
data class RequestPay(
    @SerializedName("manage_id")
    var manageId: String? = null,
    var remark: String? = null,
    @SerializedName("approval_file_list")
    var fileList: ArrayList<String> = ArrayList(),
    @SerializedName("operation_status")
    var operationStatus: Int? = null
)
