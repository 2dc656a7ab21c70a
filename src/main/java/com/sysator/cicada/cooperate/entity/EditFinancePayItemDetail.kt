/*
 * One expenditure line with its amount, type and remark, each nullable.
 */
package com.sysator.cicada.cooperate.entity

class EditFinancePayItemDetail {
    var amount: String? = null
    var expenditureTypeId: String? = null
    var expenditureType: String? = null
    var remark: String? = null
}
