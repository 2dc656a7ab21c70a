/*
 * Parcelable stage record that Gson fills, with an id, a name and an optional source_role_list of
 * roles.
 */
package com.sysator.cicada.bean

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProjectStageTrail(
    var id: String? = null,
    var name: String? = null,
    @SerializedName("source_role_list")
    var sourceRoleList: ArrayList<IdentificationBean>? = null
) : Parcelable
