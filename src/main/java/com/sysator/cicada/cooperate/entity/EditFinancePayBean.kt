/*
 * Holds the editable values of an expenditure, with every property null until it is set.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class EditFinancePayBean {
    var approveProcessId: String? = null
    var newFiles: ArrayList<String>? = null
    var amount: String? = null
    /**
     * Each list entry is one expenditure line with its own amount and type.
     */
    var expenditureDetail:ArrayList<EditFinancePayItemDetail>? = null
    var expenditureName: String? = null
    var deleteFiles: ArrayList<String>? = null
    var expenditureDate: String? = null
    var projectId: String? = null
    var expenditureId: String? = null
}
