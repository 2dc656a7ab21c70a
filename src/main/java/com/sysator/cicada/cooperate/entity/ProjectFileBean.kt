/*
 * Describes one file or folder entry and makes it Parcelable so it can be passed between Android
 * components. writeToParcel and CREATOR.createFromParcel must handle fields in exactly the same
 * order.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable

data class ProjectFileBean(
    var extension: String?,
    var fileId: String?,
    var imageThumbnail: String?,
    var imageUrl: String?,
    var name: String?,
    var size: String?,
    var updateTime: String?,
    var updater: TaskUser?,
    var isFolder: Boolean?//是否为文件夹
,
    var folderId: String?//当前文件或文件夹所在的文件夹id，文件夹id为自身
,
    var isFakeBack: Boolean = false//是否为伪造返回上一级的目录
,
    var uploadStatus:Int =4//上传状态
,
    var uploadProgress:Int = 0//文件上传进度

) : Parcelable {
    /**
     * Declared in the body, so the data class's equals, hashCode, copy and toString ignore it; it
     * is parceled by hand, written last.
     */
    var previewUrl: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(extension)
        parcel.writeString(fileId)
        parcel.writeString(imageThumbnail)
        parcel.writeString(imageUrl)
        parcel.writeString(name)
        parcel.writeString(size)
        parcel.writeString(updateTime)
        // The local copy lets the null check smart-cast a mutable property.
        val currentUpdater = updater
        // Writes 1 as a presence flag before the user's own fields, or just 0 when absent.
        if (currentUpdater != null) {
            parcel.writeInt(1)
            currentUpdater.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // A nullable Boolean takes two ints: true writes 1,1, false writes 1,0, and null writes
        // only 0.
        parcel.writeInt(if (isFolder == null) 0 else 1)
        isFolder?.let { parcel.writeInt(if(it)1 else 0) }
        parcel.writeString(folderId)
        parcel.writeInt(if (isFakeBack)1 else 0)
        parcel.writeInt(uploadStatus)
        parcel.writeInt(uploadProgress)
        parcel.writeString(previewUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProjectFileBean> {
        override fun createFromParcel(parcel: Parcel): ProjectFileBean {
            // Reads follow writeToParcel's order, and previewUrl is read after construction
            // through apply.
            return ProjectFileBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) TaskUser.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt()
            ).apply { previewUrl = parcel.readString() }
        }

        override fun newArray(size: Int): Array<ProjectFileBean?> {
            return arrayOfNulls(size)
        }
    }
}
