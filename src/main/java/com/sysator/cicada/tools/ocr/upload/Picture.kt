/*
 * Holds one picture's original file path, optional cropped file path, delete flag, rotation and
 * optional list of points, and passes them between Android components as a Parcelable. Only
 * resource and crop count for equals and hashCode, so two pictures that differ only in rotation,
 * points or canDelete are equal. writeToParcel and Creator.createFromParcel must handle the fields
 * in the same order, including the flag-then-count layout used for points.
 */
package com.sysator.cicada.tools.ocr.upload

import android.graphics.Point
import android.os.Parcel
import android.os.Parcelable

data class Picture(
        var resource: String = "",
        var crop: String = "",
        var canDelete: Boolean = false,
        var rotation: Float = 0f,
        var points: ArrayList<Point>? = null
) : Parcelable {

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is how Parcel finds the Creator for
         * this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<Picture> = Creator()
    }

    /** The picture to show: the cropped file once there is one, else the original. */
    val uri: android.net.Uri get() = android.net.Uri.fromFile(java.io.File(crop.takeIf { it.isNotEmpty() } ?: resource))

    override fun equals(other: Any?): Boolean {
        val p = other as? Picture ?: return false
        return resource == p.resource && crop == p.crop
    }

    override fun hashCode(): Int {
        var result = resource.hashCode()
        // Combines the two hashed fields the same way equals compares them, so equal pictures get
        // equal hashes.
        result = 31 * result + crop.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resource)
        parcel.writeString(crop)
        parcel.writeInt(if (canDelete) 1 else 0)
        parcel.writeFloat(rotation)

        // Points are written as a 1/0 presence flag, then the count, then each Point; null writes
        // only 0.
        val ps = this@Picture.points
        if (ps != null) {
            parcel.writeInt(1)
            parcel.writeInt(ps.size)
            ps.forEach {
                parcel.writeParcelable(it, flags)
            }
        }else parcel.writeInt(0)
    }

    class Creator : Parcelable.Creator<Picture> {
        override fun createFromParcel(parcel: Parcel): Picture {
            // readString()!! throws on a null string, which cannot come from writeToParcel because
            // resource and crop are non-null.
            return Picture(
                    resource = parcel.readString()!!,
                    crop = parcel.readString()!!,
                    canDelete = parcel.readInt() != 0,
                    rotation = parcel.readFloat(),
                    points = if (parcel.readInt() != 0) {
                        val count = parcel.readInt()
                        val ps = ArrayList<Point>(count)
                        repeat(count) {
                            ps.add(parcel.readParcelable(Picture::class.java.classLoader))
                        }
                        ps
                    }else null
            )
        }

        override fun newArray(size: Int): Array<Picture?> {
            return arrayOfNulls(size)
        }
    }
}
