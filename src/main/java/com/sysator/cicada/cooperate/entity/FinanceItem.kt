package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment

/**
 * Kotlin's non-null return types mean subclasses return empty strings for missing data.
 */
abstract class FinanceItem {

    var edit:Int? =null
    var projectId:String? =null
    abstract fun getName():String
    abstract fun getValue():String
    abstract fun getType(): ProjectFinanceFragment.FinanceType

    abstract fun getId():String
}
