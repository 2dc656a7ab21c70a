/*
 * Holds the Gson-mapped approval details for one finance item: its type, status, record list,
 * conflict data and ownership fields. hasConflict turns the conflict data into a single flag.
 */
package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import java.util.ArrayList

class FinanceApproveInfo {
    @SerializedName("approve_type")
    var approveType: Int? = null
    @SerializedName("approve_status")
    var approveStatus: Int? = null
    @SerializedName("approve_process")
    var approveProcess: String? = null

    @SerializedName("approve_record")
    var approvalProcessBeen: ArrayList<FinanceApproveRecord> = arrayListOf()

    @SerializedName("conflict_info")
    var conflictBean: ConflictBean? = null

    @SerializedName("is_manage")
    var isManage: Boolean? = null

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("project_scope")
    var projectScope: String? = null

    /**
     * Returns true only when conflict data exists and at least one of its customer or project
     * lists is non-empty. A null conflictBean, or two empty lists, gives false.
     */
    fun hasConflict(): Boolean {
        conflictBean?.let {
            return !(it.customerConflict.isEmpty() && it.projectConflict.isEmpty())
        }
        return false
    }
}
