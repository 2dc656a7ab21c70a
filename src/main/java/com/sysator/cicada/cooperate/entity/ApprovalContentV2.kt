package com.sysator.cicada.cooperate.entity

import com.google.gson.JsonObject
import com.sysator.cicada.lawcase.create.conflict.ConflictBean

/**
 * Content of an approval event. baseInfo holds the form rows as raw JSON objects (type, prop,
 * value); the id of the finance item depends on the approval type.
 */
class ApprovalContentV2 {
    var projectInfo: ContentProjectInfo? = null
    var baseInfo: ArrayList<JsonObject>? = null
    var conflictInfo: ConflictBean? = null
    var contractId: String? = null
    var sealId: String? = null
    var invoiceId: String? = null
    var incomeId: String? = null
    var expenditureId: String? = null
}
