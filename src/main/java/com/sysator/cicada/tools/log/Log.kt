/*
 * A single log entry: its text and its create_date string, parcelable so DailyLog can carry it.
 */
package com.sysator.cicada.tools.log

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class Log(var content: String = "",
               @SerializedName("create_date") var generateTime: String = "") : Parcelable
