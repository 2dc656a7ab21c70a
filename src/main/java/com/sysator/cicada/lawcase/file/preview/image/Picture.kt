/*
 * Holds one previewed image's project id, file id, uri, name and GIF flag. It writes them into a
 * Parcel so that Picture objects can be passed between Android components.
 */
package com.sysator.cicada.lawcase.file.preview.image

import android.os.Parcel
import android.os.Parcelable

/**
 * @className: Picture
 * @description: 图片
 * @packageName: com.sysator.cicada.lawcase.file.preview.image
 */
class Picture(var projectId: String? = null, var id: String? = null, var uri: String? = null, var name: String? = null, var isGif: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // Fields are written in the order createFromParcel reads them back. Changing one side
            // alone shifts every later value.
            writeString(projectId)
            writeString(id)
            writeString(uri)
            writeString(name)
            // The flag is stored as 1 or 0 and restored by readInt() != 0.
            writeInt(if (isGif) 1 else 0)
        }
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Picture> {
        override fun newArray(size: Int) = arrayOfNulls<Picture>(size)

        override fun createFromParcel(source: Parcel) = source.run {
            Picture(readString(), readString(), readString(), readString(), readInt() != 0)
        }

    }
}
