package com.sysator.cicada.tools.approval.create

/**
 * Fields shared by the approval requests (ProjectApproval, ProjectCreateTempBean).
 */
open class Approval {
    var operation: Int = 0
    var processId: String? = null
    var remark: String? = null
    var reason: String? = null
    var approvalName: String? = null
}
