/*
 * Holds a project's category, source role, trial stage and scope labels as they arrive in JSON,
 * with the Gson field names set by the annotations, and lets the object be passed between Android
 * components as a Parcelable. writeToParcel and CREATOR handle the seven strings in constructor
 * order, so the reader rebuilds the object by position alone and both must change together.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ProjectInfos(
    @SerializedName("project_category")
    val projectCategory: String? = null,
    @SerializedName("source_role")
    val sourceRole: String? = null,
    @SerializedName("category_name")
    val categoryName: String? = null,
    @SerializedName("source_role_name")
    val sourceRoleName: String? = null,

    @SerializedName("trial_stage_id")
    var trialStageId: String? = null,
    @SerializedName("trial_stage_name")
    var trialStageName: String? = null,

    @SerializedName("project_scope_name")
    var projectScopeName: String? = null
) : Parcelable {
    /**
     * Joins the category name and trial stage with a hyphen, leaving out the stage when it is null
     * or empty: "A" with "B" gives "A-B", while "A" with no stage gives "A".
     */
    val name: String get() {
        return "$categoryName${if (trialStageName.isNullOrEmpty()) "" else "-${trialStageName}"}"
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(projectCategory)
        writeString(sourceRole)
        writeString(categoryName)
        writeString(sourceRoleName)
        writeString(trialStageId)
        writeString(trialStageName)
        writeString(projectScopeName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectInfos> = object : Parcelable.Creator<ProjectInfos> {
            override fun createFromParcel(source: Parcel): ProjectInfos = ProjectInfos(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<ProjectInfos?> = arrayOfNulls(size)
        }
    }
}
