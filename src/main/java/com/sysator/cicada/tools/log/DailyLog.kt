/*
 * Groups one project's log entries. Gson fills it from the pro_ keys, and Parcelable lets it
 * travel between Android components.
 */
package com.sysator.cicada.tools.log

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel code, so the list's Log elements must be Parcelable too.
 */
@Parcelize
data class DailyLog(val id: String = "",
                    @SerializedName("pro_id") val projectId: String = "",
                    @SerializedName("pro_name") val projectName: String = "",
                    @SerializedName("pro_log_info") val logs: List<Log> = ArrayList()) : Parcelable
