/*
 * Carries a category node with its parent id, level, type and the trial stages read from the JSON
 * key trial_stage_list, and passes it between Android components as a Parcelable. writeToParcel
 * and createFromParcel share one field order: three strings, two flagged ints, then the flagged
 * list.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CategoryChild(
    var id: String? = null,
    var pid: String? = null,
    var name: String? = null,
    var level: Int? = 0,
    var type: Int? = 0,
    @SerializedName("trial_stage_list")
    var trailStageLIst: ArrayList<ProjectStageTrail>? = null

) : Parcelable {

    companion object CREATOR : Parcelable.Creator<CategoryChild> {
        override fun createFromParcel(parcel: Parcel): CategoryChild {
            val id = parcel.readString()
            val pid = parcel.readString()
            val name = parcel.readString()
            // Each nullable Int is a flag (0 for null, 1 otherwise), and the value follows only
            // when the flag is non-zero. For example, level 3 is written as 1, 3 and read back as
            // 3.
            val level =
                if (parcel.readInt() == 0) null else parcel.readInt()
            val type =
                if (parcel.readInt() == 0) null else parcel.readInt()
            // A non-zero marker is followed by the list size and its items
            var trail: ArrayList<ProjectStageTrail>? = null
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                trail = ArrayList(size)
                for (i in 0 until size) {
                    // Each item's reader must consume exactly what its writeToParcel wrote, or
                    // every later read shifts.
                    val item = parcelCreator<ProjectStageTrail>().createFromParcel(parcel)
                    trail.add(item)
                }
            }
            return CategoryChild(id, pid, name, level, type, trail)
        }

        override fun newArray(size: Int): Array<CategoryChild?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(pid)
        parcel.writeString(name)
        if (level != null) {
            parcel.writeInt(1)
            parcel.writeInt(level!!)
        } else {
            parcel.writeInt(0)
        }
        if (type != null) {
            parcel.writeInt(1)
            parcel.writeInt(type!!)
        } else {
            parcel.writeInt(0)
        }
        // A null list writes only 0, while an empty list writes 1 and then size 0, so the two stay
        // distinct after reading.
        if (trailStageLIst != null) {
            parcel.writeInt(1)
            parcel.writeInt(trailStageLIst!!.size)
            trailStageLIst!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }
}
