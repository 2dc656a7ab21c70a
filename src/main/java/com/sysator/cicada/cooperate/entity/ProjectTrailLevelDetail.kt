/*
 * Carries nine nullable string fields (principal identity, business scope, trial id, reason and
 * trial stage, mostly as id/name pairs) and lets Android pass them through a Parcel. writeToParcel
 * writes the fields in constructor order, and CREATOR reads them back by position in that same
 * order. The two must always change together.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class ProjectTrailLevelDetail(
    var principalIdentityId: String?, //认责人身份
    var principalIdentityName: String?,
    var businessScopeId: String?, //业务范围
    var businessScopeName: String?,
    var projectTrialId: String?, //总分id
    var reasonId: String?, //归因id
    var reasonName: String?,
    var trialStageId: String?,
    var trialStageName: String?
) : Parcelable {

    /**
     * Writes every field with writeString, which accepts null, in constructor order; adding or
     * reordering a field here without the same change in createFromParcel shifts each later value
     * into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(principalIdentityId)
        parcel.writeString(principalIdentityName)
        parcel.writeString(businessScopeId)
        parcel.writeString(businessScopeName)
        parcel.writeString(projectTrialId)
        parcel.writeString(reasonId)
        parcel.writeString(reasonName)
        parcel.writeString(trialStageId)
        parcel.writeString(trialStageName)
    }

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectTrailLevelDetail> {
            override fun createFromParcel(parcel: Parcel): ProjectTrailLevelDetail {
                // Reads nine strings by position into the constructor arguments; readString may
                // return null, which the nullable properties accept.
                return ProjectTrailLevelDetail(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            // Returns a null-filled array of the requested size for the framework to populate.
            override fun newArray(size: Int): Array<ProjectTrailLevelDetail?> {
                return arrayOfNulls(size)
            }
        }
    }
}
