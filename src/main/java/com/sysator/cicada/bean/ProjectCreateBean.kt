/*
 * Lets a ProjectCreateBean, including its CategoryChild list, travel through an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in that same order, so the two must change together. Each nullable number and the list start
 * with a 1 or 0 presence flag.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ProjectCreateBean(
        var id: String? = null,
        var pid: String? = null,
        var name: String? = null,
        var level: Int? = 0,
        var type: Int? = 0,
        @SerializedName("detail_type") var detailType: Int? = 0,
        @SerializedName("children")  var identificationBeen: ArrayList<CategoryChild>? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(pid)
        dest.writeString(name)
        // A null level writes only 0, while a level of 5 writes 1 then 5, so the reader can tell
        // null apart from zero.
        if (level != null) {
            dest.writeInt(1)
            dest.writeInt(level!!)
        } else {
            dest.writeInt(0)
        }
        if (type != null) {
            dest.writeInt(1)
            dest.writeInt(type!!)
        } else {
            dest.writeInt(0)
        }
        if (detailType != null) {
            dest.writeInt(1)
            dest.writeInt(detailType!!)
        } else {
            dest.writeInt(0)
        }
        if (identificationBeen != null) {
            dest.writeInt(1)
            // The size goes before the children so the reader knows how many CategoryChild entries
            // to read; an empty list writes 1, 0 and nothing more.
            dest.writeInt(identificationBeen!!.size)
            identificationBeen!!.forEach { it.writeToParcel(dest, 0) }
        } else {
            dest.writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<ProjectCreateBean> {
        /**
         * Reads one flag per nullable field and rebuilds null when the flag is 0, so a null level
         * stays null rather than taking the constructor default 0.
         */
        override fun createFromParcel(source: Parcel): ProjectCreateBean {
            val id = source.readString()
            val pid = source.readString()
            val name = source.readString()
            var level: Int? = null
            if (source.readInt() != 0) {
                level = source.readInt()
            }
            var type: Int? = null
            if (source.readInt() != 0) {
                type = source.readInt()
            }

            var detailType: Int? = null
            if (source.readInt() != 0) {
                detailType = source.readInt()
            }

            var identificationBeen: ArrayList<CategoryChild>? = null
            if (source.readInt() != 0) {
                val size = source.readInt()
                identificationBeen = ArrayList(size)
                for (i in 0 until size) {
                    identificationBeen.add(CategoryChild.CREATOR.createFromParcel(source))
                }
            }

            return ProjectCreateBean(id, pid, name, level, type, detailType, identificationBeen)
        }

        override fun newArray(size: Int): Array<ProjectCreateBean?> {
            return arrayOfNulls(size)
        }

    }


    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android looks for a
         * Parcelable's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectCreateBean> = Creator()
    }
}
