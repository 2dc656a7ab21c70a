/*
 * Carries one organization's detail fields as mutable, nullable strings that default to empty, so
 * any field can be left out when building an item.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes every constructor property into the parcel, so adding a field here changes the
 * parceled form.
 */
@Parcelize
data class OrganizationDetailBeanItem(
    var address: String? = "",//地址
    var create_time: String? = "",
    var credit_no: String? = "",
    var customer_id: String? = "",
    var enterprise_name: String? = "",
    var id: String? = "",
    var oper_name: String? = "",
    var regist_capi: String? = "",
    var regist_mobile: String? = "",
    var scope: String? = "",
    var user_id: String? = ""
) : Parcelable
