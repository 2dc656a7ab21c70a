/*
 * Search filters whose JSON keys are source_role and search_name through Gson, made Parcelable by
 * hand. A null string read back from the parcel becomes an empty string.
 */
package com.sysator.cicada.tools.approval.create

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 搜索条件
 */
data class SearchCondition(
        @SerializedName("source_role")
        val type: String = "原告",
        @SerializedName("search_name")
        val keyword: String = ""//搜索关键词
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order: type first, then keyword.
     */
    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(keyword)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SearchCondition> = object : Parcelable.Creator<SearchCondition> {
            override fun createFromParcel(source: Parcel): SearchCondition = SearchCondition(source)
            override fun newArray(size: Int): Array<SearchCondition?> = arrayOfNulls(size)
        }
    }
}
