/*
 * Carries one chosen project, stage and task as seven strings that can be passed between Android
 * components through a Parcel. Because Parcel values are read back by position, writeToParcel and
 * createFromParcel must handle the fields in the same order.
 */
package com.sysator.cicada.time.project

import android.os.Parcel
import android.os.Parcelable

/**
 * 返回的项目结构
 */
data class ReturnProjectBean(
    var projectId: String = "",
    var projectName: String = "",
    var projectScope: String = "",
    var stageId: String = "",
    var stageName: String = "",
    var taskId: String = "",
    var taskName: String = ""
) : Parcelable {
    /**
     * Writes fields in constructor order; createFromParcel reads them in this same order, so
     * moving one write without its read would shift values into the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeString(projectScope)
        parcel.writeString(stageId)
        parcel.writeString(stageName)
        parcel.writeString(taskId)
        parcel.writeString(taskName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when rebuilding the bean from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<ReturnProjectBean> {
        override fun createFromParcel(parcel: Parcel): ReturnProjectBean {
            // The seven reads match the constructor's parameter order, projectId first and
            // taskName last.
            return ReturnProjectBean(
                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ReturnProjectBean?> {
            return arrayOfNulls(size)
        }
    }
}
