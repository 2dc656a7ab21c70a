/*
 * Parcelable wrapper around a single non-null pid, which create builds exactly as the constructor
 * does.
 */
package com.sysator.cicada.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class QueryProjectTypeBean(
    val pid: String
) : Parcelable {
    companion object{
        fun create(pid:String):QueryProjectTypeBean = QueryProjectTypeBean(pid)
    }
}
