package com.sysator.cicada.bean

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * One row of the project lists (case/prolist and the search/relation lists). isSelected is a local
 * flag, and projectScopeType is filled in locally from the case types.
 */
@Parcelize
data class ProjectBean(
    @SerializedName(value = "id", alternate = ["project_id", "projectId"])
    var id: String = "",
    @SerializedName(value = "name", alternate = ["project_name", "projectName"])
    var name: String = "",
    @SerializedName(value = "number", alternate = ["project_number", "case_number"])
    var number: String? = null,
    @SerializedName(value = "project_scope", alternate = ["projectScope"])
    var projectScope: String = "",
    @SerializedName(value = "project_scope_name", alternate = ["projectScopeName"])
    var projectScopeName: String? = null,
    var projectScopeType: Int? = null,
    @SerializedName(value = "project_category_name", alternate = ["projectCategoryName"])
    var projectCategoryName: String = "",
    @SerializedName(value = "priority", alternate = ["priority_level"])
    var priority: String = "0",
    @SerializedName(value = "is_favorite", alternate = ["isFavorite", "favorite"])
    var isFavorite: Boolean = false,
    @SerializedName(value = "is_collaborative", alternate = ["isCollaborative"])
    var isCollaborative: Boolean = false,
    var isSelected: Boolean = false,
    @SerializedName(value = "label_id", alternate = ["labelId"])
    var labelId: String? = null,
    @SerializedName(value = "contact", alternate = ["contact_name"])
    var contact: String? = null,
    @SerializedName(value = "law_firm_id", alternate = ["lawFirmId"])
    var lawFirmId: String = ""
) : Parcelable {
    /** The same flag as isFavorite, under the name part of the code uses. */
    var favorite: Boolean
        get() = isFavorite
        @JvmName("setFavoriteAlias") set(value) {
            isFavorite = value
        }
}
