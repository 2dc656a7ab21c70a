/*
 * Holds the filters and paging of a customer list query under SerializedName keys for Gson, and
 * lets the query travel in a Parcel. writeToParcel writes the six strings, then each of the three
 * id lists as a size followed by its entries, then page, projectScope and pageSize.
 * CREATOR.createFromParcel reads the fields back by position in that same order, so adding or
 * moving a field means changing both methods together.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The defaults make a fresh instance a first-page query of 20 rows with an empty keyword, empty
 * dates and empty id lists, so only the chosen filters need setting.
 */
data class RequestCustomerBean(
    @SerializedName("customer_type")
    var customerType: String = "2",
    @SerializedName("member_type")
    var memberType: String? = null,
    var keyword: String = "",
    @SerializedName("time_type")
    var timeType: String = "1",
    @SerializedName("start_date")
    var startDate: String = "",
    @SerializedName("end_date")
    var endDate: String = "",
    @SerializedName("status_ids")
    var statusId: ArrayList<String> = arrayListOf(),
    @SerializedName("label_ids")
    var labelId: ArrayList<String> = arrayListOf(),
    @SerializedName("search_user_ids")
    var searchUserIds: ArrayList<String> = arrayListOf(),
    var page: Int = 1,
    @SerializedName("project_scope")
    var projectScope: String = "",
    @SerializedName("page_size")
    var pageSize: Int = 20,
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestCustomerBean> =
            object : Parcelable.Creator<RequestCustomerBean> {
                override fun createFromParcel(parcel: Parcel): RequestCustomerBean {
                    // The arguments are positional and must line up with both the constructor
                    // parameters and the write order; if two String fields were swapped, the code
                    // would still compile but each value would land in the other field.
                    return RequestCustomerBean(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        ArrayList<String>().apply {
                            // takeIf skips a size of zero or less and leaves the list empty; for
                            // example, a written size of 2 reads the next two strings as status
                            // ids.
                            parcel.readInt().takeIf { it > 0 }?.run {
                                for (i in 0 until this) {
                                    add(parcel.readString())
                                }
                            }
                        },
                        ArrayList<String>().apply {
                            parcel.readInt().takeIf { it > 0 }?.run {
                                for (i in 0 until this) {
                                    add(parcel.readString())
                                }
                            }
                        },
                        ArrayList<String>().apply {
                            parcel.readInt().takeIf { it > 0 }?.run {
                                for (i in 0 until this) {
                                    add(parcel.readString())
                                }
                            }
                        },
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                    )
                }

                override fun newArray(size: Int): Array<RequestCustomerBean?> {
                    return arrayOfNulls(size)
                }
            }

        const val MEMBER_TYPE_RESPONSIBLE = "1"//负责
        const val MEMBER_TYPE_PARTICIPATION = "2"//参与
        const val MEMBER_TYPE_TEAM_CUSTOMER = "3"//组织客户
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(customerType)
        parcel.writeString(memberType)
        parcel.writeString(keyword)
        parcel.writeString(timeType)
        parcel.writeString(startDate)
        parcel.writeString(endDate)
        // Each list goes out with its size first, so a labelId of two entries puts 2 and then both
        // strings into the parcel, and the matching reader loop consumes exactly those.
        parcel.writeInt(statusId.size)
        for (id in statusId) {
            parcel.writeString(id)
        }
        parcel.writeInt(labelId.size)
        for (id in labelId) {
            parcel.writeString(id)
        }
        parcel.writeInt(searchUserIds.size)
        for (id in searchUserIds) {
            parcel.writeString(id)
        }
        parcel.writeInt(page)
        parcel.writeString(projectScope)
        parcel.writeInt(pageSize)
    }

    override fun describeContents(): Int {
        return 0
    }
}
