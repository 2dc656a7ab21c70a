/*
 * Holds one expenditure's date, amount, name, id and its ExpenditureDetail lines as a
 * FinanceDetail.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

data class FinancePayDetail(

    var amount:String? =null,
    var expenditureDate:String? =null,
    var expenditureDetail: ArrayList<ExpenditureDetail>? =null,
    var expenditureId:String? =null,
    var expenditureName:String? =null
):FinanceDetail()
