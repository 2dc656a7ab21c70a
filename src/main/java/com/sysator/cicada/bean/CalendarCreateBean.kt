/*
 * Carries the fields of a calendar event being created, serialized by Gson under the request key
 * names and passed between Android components as a Parcelable. Callers either fill the primary
 * constructor or use the secondary one. clone() gives a copy whose shared-user list can be edited
 * without touching the original.
 */
package com.sysator.cicada.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * The generated Parcelable code covers only the primary-constructor properties.
 */
@Parcelize
data class CalendarCreateBean(
    var title: String? = null,
    @SerializedName("book")
    var bookId: String? = null,
    @SerializedName("starttime")
    var startTime: String? = null,
    @SerializedName("endtime")
    var endTime: String? = null,
    @SerializedName("isallday")
    var isAllday: Boolean = false,
    @SerializedName("isendtime")
    var isShowEndTime: Boolean = false,
    @SerializedName("shared_users")
    var shareUsers: ArrayList<String>? = null,
    var address: String? = null,
    var note: String? = null,
    var reminder: String? = null,
    @SerializedName("phone_notice")
    var telephoneNotify: Int = 0,
    @SerializedName("custom_remind_time")
    var customRemindTime: String = ""
) : Cloneable, Parcelable {
    /**
     * A new event from a calculation result: desc is the title and prioritizedKnowledge the reminder
     * code ("N/A" for none). isRemind and type have no field and are not kept.
     */
    constructor(
        desc: String?, startDate: String?, endDate: String?, isAllDay: Boolean,
        isRemind: Boolean = false, prioritizedKnowledge: String? = null, type: Int = 0
    ) : this(title = desc, startTime = startDate, endTime = endDate, isAllday = isAllDay, reminder = prioritizedKnowledge)

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): CalendarCreateBean {
        // super.clone() copies every field by reference, so without the next step both beans would
        // share one shareUsers list.
        val bean = super.clone() as CalendarCreateBean
        shareUsers?.let {
            bean.shareUsers = it.clone() as ArrayList<String>
        }
        return bean
    }
}
