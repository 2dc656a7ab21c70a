/*
 * Holds one expenditure entry of nullable strings; showTitle defaults to false.
 */
package com.sysator.cicada.cooperate.entity

data class ExpenditureDetail(
    var amount: String?,
    var expenditureType: String?,
    var expenditureTypeId: String?,
    var remark: String?,
    var showTitle: Boolean = false
)
