package com.sysator.cicada.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * A calendar book of the user. id is sent when moving an event, calenderId is the book's own id.
 */
@Parcelize
data class UserCalendar(
    val id: String = "",
    val calenderId: String = "",
    val name: String = ""
) : Parcelable
