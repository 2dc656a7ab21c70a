/*
 * Holds a nullable process number and its nullable description, and flattens them into a Parcel. A
 * non-null process is written as the marker 1 followed by its value, and a null one as a lone 0.
 * The private constructor reads the marker first and only then the value.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class ProjectProcessStage(var process: Int?, var processDesc: String?):Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // a present process is written as the marker 1 followed by the value
        parcel.writeInt(
            if (null != process){
                // This runs during argument evaluation, before the outer writeInt, so the marker
                // lands first.
                parcel.writeInt(1)
                process!!
            }else{
                0
            }
        )
        parcel.writeString(processDesc)
    }

    /**
     * The value is read only after a non-zero marker, so the next readString stays aligned with
     * processDesc.
     */
    private constructor(parcel: Parcel) :
    this(if (0 != parcel.readInt()) parcel.readInt() else null, parcel.readString())

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ProjectProcessStage> {
            override fun createFromParcel(parcel: Parcel): ProjectProcessStage {
                return ProjectProcessStage(parcel)
            }

            override fun newArray(size: Int): Array<ProjectProcessStage?> {
                return arrayOfNulls(size)
            }
        }

    }

}
