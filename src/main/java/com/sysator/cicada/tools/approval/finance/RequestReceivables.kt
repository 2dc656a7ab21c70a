/*
 * Receivables approval request body mapped to JSON by Gson.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName

/**
 * incomeRemark is sent under the key "remark".
 */
data class RequestReceivables(
    @SerializedName("remark")
    var incomeRemark: String? = null,
    @SerializedName("manage_id")
    var manageId: String? = null,
    @SerializedName("operation_status")
    var operationStatus: Int? = null
)
