/*
 * Parcelable record of id, content and category text; Gson reads categoryInfo from the JSON key
 * category_info.
 */
package com.sysator.cicada.lawcase.create

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProjectNumberBean(
        val id: String,
        val content: String,
        @SerializedName("category_info") val categoryInfo: String
        ) : Parcelable
