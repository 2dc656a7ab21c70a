/*
 * Base for finance list rows: subclasses supply the name, display value, finance type and id, and
 * share edit and projectId.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment

abstract class FinanceItem {

    var edit:Int? =null
    var projectId:String? =null
    abstract val name: String
    abstract val value: String
    abstract val type: ProjectFinanceFragment.FinanceType

    abstract val id: String
}
