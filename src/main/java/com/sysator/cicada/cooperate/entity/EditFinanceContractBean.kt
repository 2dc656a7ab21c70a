/*
 * Mutable request body for creating or editing a contract. Every field starts null and the caller
 * fills what applies. An id field sits beside the name it belongs with.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

/**
 * Body of creating or editing a contract, like the other EditFinance*Bean classes.
 */
class EditFinanceContractBean {
    var approveProcessId: String? = null
    var projectId: String? = null
    var contractId: String? = null
    var contractName: String? = null
    var contractNo: String? = null
    var contractNoId: String? = null
    var contractType: String? = null
    var contractTypeId: String? = null
    var customer: String? = null
    var amount: String? = null
    var remark: String? = null
    var startDate: String? = null
    var endDate: String? = null
    var payType: Int? = null
    var payMode: Int? = null
    var payRate: Double? = null
    var payFixedAmount: Double? = null
    /**
     * Added and removed files are sent in separate lists rather than as the whole current set.
     */
    var newFiles: ArrayList<String>? = null
    var deleteFiles: ArrayList<String>? = null
}
