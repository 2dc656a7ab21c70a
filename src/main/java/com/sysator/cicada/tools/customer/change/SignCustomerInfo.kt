/*
 * Holds Gson-mapped sign details: status, project scope, scope type, category, trial stage and
 * source role. writeToParcel writes five strings and one int in a fixed order that
 * createFromParcel reads back. OperationCustomerBean embeds these fields directly after its
 * presence flag. projectScopeType has no SerializedName, so Gson maps it by its property name.
 */
package com.sysator.cicada.tools.customer.change

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SignCustomerInfo(
    @SerializedName("status_id") var statusId: String = "",
    @SerializedName("project_scope") var projectScope: String = "",
    var projectScopeType: Int = 1,
    @SerializedName("project_category") var projectCategory: String = "",
    @SerializedName("trial_stage_id") var trialStage: String = "",
    @SerializedName("source_role") var sourceRole: String? = "0"
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SignCustomerInfo> {
        override fun createFromParcel(parcel: Parcel): SignCustomerInfo {
            // The non-null String properties mean writeToParcel never writes null in these four
            // slots, and the !! assertions depend on that.
            val statusId = parcel.readString()!!
            val projectScope = parcel.readString()!!
            // This int sits between the second and third strings, matching where writeToParcel
            // puts projectScopeType.
            val projectScopeType = parcel.readInt()
            val projectCategory = parcel.readString()!!
            val trialStage = parcel.readString()!!
            // sourceRole is read without an assertion; the "0" default applies only when the
            // constructor omits it, so a null in the parcel stays null.
            val sourceRole = parcel.readString()
            return SignCustomerInfo(
                statusId, projectScope, projectScopeType,
                projectCategory, trialStage, sourceRole
            )
        }

        override fun newArray(size: Int): Array<SignCustomerInfo?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(statusId)
        parcel.writeString(projectScope)
        parcel.writeInt(projectScopeType)
        parcel.writeString(projectCategory)
        parcel.writeString(trialStage)
        parcel.writeString(sourceRole)
    }
}
