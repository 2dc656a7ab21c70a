/*
 * Holds the editable values of an income record as mutable properties that all start as null. File
 * changes are carried as two separate lists, one for new files and one for deleted ones.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class EditFinanceIncomeBean {
    var approveProcessId: String? = null
    var incomeId: String? = null
    var remark: String? = null
    /**
     * executeStatus is the only integer field here, while amount and the other values stay
     * strings.
     */
    var executeStatus: Int? = null
    var executeRemark: String? = null
    var amount: String? = null
    var bankAccount: String? = null
    var bankName: String? = null
    var bankSn: String? = null
    var deleteFiles: ArrayList<String>? = null
    var executeFile: ArrayList<String>? = null
    var incomeTypeId: String? = null
    var newFiles: ArrayList<String>? = null
    var payType: String? = null
    var invoiceIds: ArrayList<String>? = null
    var projectId: String? = null
    var invoices: ArrayList<String>? = null
    var incomeTime: String? = null
    var incomeType: String? = null
    var incomeName: String? = null
}
