/*
 * Carries a project's customers, opposing parties and conflict values, with parcel code generated
 * by @Parcelize.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProjectCustomerInfo(
    var confirmConflict: Int?,
    var oppositeParty: ArrayList<String>?,
    var profitConflict: Int?,
    var customers: ArrayList<CustomerDetail>?
): Parcelable{

}
