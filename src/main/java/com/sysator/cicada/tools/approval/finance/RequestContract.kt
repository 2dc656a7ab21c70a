/*
 * Request body for a contract operation. Gson writes the annotated properties under snake_case
 * keys, and contractId and remark keep their own names. fileList defaults to an empty list, never
 * null.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

import java.util.ArrayList

data class RequestContract(
    var contractId: String? = null,//合同id

    @SerializedName("operation_status")
    var operationStatus: Int? = null,//编辑状态

    @SerializedName("manage_id")
    var manageId: String? = null,

    var remark: String? = null,//备注

    @SerializedName("contract_number_info")
    var caseNumberInfo: CaseNumberInfo? = null,

    @SerializedName("approval_file_list")
    var fileList: ArrayList<String> = arrayListOf(),
)
