/*
 * Invoice details for a finance approval request, keyed for Gson JSON.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * invoiceRemark maps to "remark"; fileList starts empty, so Gson writes [] instead of omitting it
 * like null fields.
 */
data class RequestInvoice(
    @SerializedName("operation_status")
    var operationStatus: Int? = null,
    @SerializedName("invoice_number")
    var invoiceNumber: String? = null,
    @SerializedName("remark")
    var invoiceRemark: String? = null,
    @SerializedName("approval_file_list")
    var fileList: ArrayList<String> = ArrayList(),
    @SerializedName("manage_id")
    var manageId: String? = null,
)
