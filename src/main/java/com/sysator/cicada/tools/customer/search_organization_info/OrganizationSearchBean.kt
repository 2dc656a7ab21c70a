/*
 * Holds one organization record from the search service and makes it Parcelable so it can be
 * passed between Android components. writeToParcel writes the ten strings in constructor order,
 * and createFromParcel reads them back by position in that same order, so the two lists must stay
 * aligned.
 */
package com.sysator.cicada.tools.customer.search_organization_info

import android.os.Parcel
import android.os.Parcelable

data class OrganizationSearchBean(
        var address: String? = "",/*机构地址*/
        var credit_no: String? = "",
        var enterprise_id: String? = "",
        var name: String? = "",/*机构名称*/
        var oper_name: String? = "",/*法人名称*/
        var regist_capi: String? = "",/*注册资金*/
        var regist_mobile: String? = "",/*法人电话*/
        var customer_id: String? = "",
        var id: String? = "",
        var scope: String? = ""/*业务范围*/
) : Parcelable {

    /**
     * This order is the parcel layout; adding or moving a field means changing createFromParcel
     * the same way, or values land in the wrong properties.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(address)
        dest.writeString(credit_no)
        dest.writeString(enterprise_id)
        dest.writeString(name)
        dest.writeString(oper_name)
        dest.writeString(regist_capi)
        dest.writeString(regist_mobile)
        dest.writeString(customer_id)
        dest.writeString(id)
        dest.writeString(scope)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrganizationSearchBean> {
        /**
         * Each readString fills the next constructor parameter in declaration order, and a null
         * that was written comes back as null rather than the empty-string default.
         */
        override fun createFromParcel(parcel: Parcel): OrganizationSearchBean {
            return OrganizationSearchBean(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        /**
         * Called by the framework to size arrays when unparcelling groups of beans.
         */
        override fun newArray(size: Int): Array<OrganizationSearchBean?> {
            return arrayOfNulls(size)
        }
    }
}
