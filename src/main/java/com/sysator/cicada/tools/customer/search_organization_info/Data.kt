/*
 * Holds a parcelable organization record whose status defaults to false, together with fixed label
 * constants.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Data(
    val enterprise_id: String,
    val id: String,
    val name: String,
    val status: Boolean? = false
) : Parcelable {
    /**
     * These constants are not constructor properties, so Parcelize leaves them out of the parcel.
     */
    companion object {
        const val BUSINESS_SCOPE = "经营范围"
        const val LAW_PERSON = "法定代表人"
        const val REGISTER_ADDRESS = "注册地址"
        const val REGISTER_PHONE = "注册电话"
        const val REGISTERED_CAPITAL = "注册资本"
        const val UNIFIED_SOCIAL_CREDIT_CODE = "统一社会信用代码"
    }
}
