/*
 * Holds one calendar event as Gson deserializes it. Each @SerializedName maps a snake_case JSON
 * key onto a camel-case property. The class has no behaviour, only fields with defaults and
 * notify-code constants.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

class CalendarCaseBean {
    var id: String? = null
    var title: String? = null
    @SerializedName("calendar_id")
    var calendarId: String? = null
    @SerializedName("user_id")
    var userId: String? = null
    @SerializedName("start_time")
    var startTime: String? = null
    @SerializedName("end_time")
    var endTime: String? = null
    @SerializedName("is_end_time")
    var endTimeStatus: Boolean = false
    @SerializedName("is_all_day")
    var isAllDay: Boolean = false
    @SerializedName("complete_status")
    var completeStatus: Int = 0
    var address: String? = null
    var note: String? = null
    var remind: String? = null
    @SerializedName("calendar_name")
    var calendarBookName: String? = null
    @SerializedName("to_user")
    var shareUsers: List<MemberBean> = ArrayList()
    @SerializedName("custom_remind_time")
    var customRemindTime : String? = null

    /**
     * 电话通知
     *      [TELEPHONE_TASK_NOTIFY_OPEN] 开启电话通知
     *      [TELEPHONE_TASK_NOTIFY_CLOSE] 关闭电话通知
     */
    @SerializedName("notify_phones")
    var telephoneNotify: Int = 1

    companion object {
        /**
         * The calendar pair inverts the task pair, so the default telephoneNotify of 1 reads as
         * close under these constants but open under the task ones.
         */
        const val TELEPHONE_CALENDAR_NOTIFY_OPEN = 0
        const val TELEPHONE_CALENDAR_NOTIFY_CLOSE = 1

        const val TELEPHONE_TASK_NOTIFY_OPEN = 1
        const val TELEPHONE_TASK_NOTIFY_CLOSE = 0
    }
}
