/*
 * Adds a project id and a new project status to Approval and makes the whole object parcelable by
 * hand. writeToParcel writes the inherited fields first and then its own two. CREATOR reads them
 * back in the same order into a new instance, so any field added on one side must go at the same
 * position on the other.
 */
package com.sysator.cicada.tools.approval.create

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The lint check is turned off because CREATOR is declared in the companion and not as a plain
 * static field.
 */
@SuppressLint("ParcelCreator")
open class ProjectApproval : Approval(), Parcelable {

    /**
     * 项目 id.
     */
    @SerializedName("project_id")
    var projectId: String? = null

    /**
     * 项目新状态.
     */
    @SerializedName("new_status")
    var status: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(operation)
        dest.writeString(processId)
        dest.writeString(remark)
        dest.writeString(reason)
        dest.writeString(approvalName)

        dest.writeString(projectId)
        dest.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<ProjectApproval> = object : Parcelable.Creator<ProjectApproval> {
            override fun createFromParcel(source: Parcel): ProjectApproval {
                // The object is built with the no-argument constructor and then filled one field
                // at a time, in write order.
                val approval= ProjectApproval()
                approval.operation= source.readInt()
                approval.processId= source.readString()
                approval.remark= source.readString()
                approval.reason= source.readString()
                approval.approvalName= source.readString()

                approval.projectId= source.readString()
                approval.status= source.readInt()

                return approval
            }

            override fun newArray(size: Int): Array<ProjectApproval?> {
                return arrayOfNulls(size)
            }
        }

    }
}
