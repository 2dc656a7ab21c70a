/*
 * A mutable checklist entry belonging to a task that can be passed between Android components
 * through a Parcel. A checkStatus of 1 means complete; isComplete reads that rule and
 * reverseStatus toggles it. writeToParcel and the Parcel constructor must keep the same field
 * order. The nullable Int and TaskUser fields are each preceded by a 0/1 presence flag, so a null
 * survives the round trip.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class TaskCheckItem(
    var checkId: String? = null,
    var checkName: String? = null,
    var checkStatus: Int? = null,
    var checkUser: TaskUser? = null,
    var endDate: String? = null,
    var endTime: String? = null,
    var startDate: String? = null,
    var startTime: String? = null,
    var projectId: String? = null,
    var taskId: String? = null,
    var checkHeader: String? = null
) : Parcelable {
    /**
     * The JvmName keeps this getter from clashing with the isComplete() function, since both would
     * otherwise compile to the same JVM method.
     */
    val isComplete: Boolean @JvmName("isCompleteProp") get() = isComplete()
    fun isComplete(): Boolean {
        // A null status or any value other than 1 counts as not complete.
        return checkStatus == 1
    }


    /**
     * Reads values in exactly the order writeToParcel writes them. For checkStatus and checkUser,
     * a flag Int comes first, and the value itself is read only when that flag is nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) TaskUser.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()) {
    }

    fun reverseStatus() {
        // A null or 0 status becomes 1, and any other value becomes 0, so 1 gives 0 and an
        // unexpected 2 also gives 0.
        checkStatus = if (checkStatus == null) {
            1
        } else if (checkStatus == 0) {
            1
        } else {
            0
        }

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(checkId)
        parcel.writeString(checkName)
        // The flag 1 or 0 tells the constructor whether a value follows; without it, null could
        // not be told apart from a real Int.
        if (checkStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(checkStatus!!)
        } else {
            parcel.writeInt(0)
        }
        if (checkUser != null) {
            parcel.writeInt(1)
            // The TaskUser's fields are written inline here and read back through
            // TaskUser.CREATOR.
            checkUser!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(endDate)
        parcel.writeString(endTime)
        parcel.writeString(startDate)
        parcel.writeString(startTime)
        parcel.writeString(projectId)
        parcel.writeString(taskId)
        parcel.writeString(checkHeader)

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through a static field named CREATOR, which naming the
     * companion provides.
     */
    companion object CREATOR : Parcelable.Creator<TaskCheckItem> {
        override fun createFromParcel(parcel: Parcel): TaskCheckItem {
            return TaskCheckItem(parcel)
        }

        override fun newArray(size: Int): Array<TaskCheckItem?> {
            return arrayOfNulls(size)
        }
    }
}
