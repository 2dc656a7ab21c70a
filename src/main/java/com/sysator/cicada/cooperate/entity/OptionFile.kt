/*
 * Holds one file entry: id, display name, extension, size, image links, and update status and
 * progress. Its type checks pass fileExt to FileIconUtils. The secondary constructor maps other
 * argument names onto the primary fields. As a Parcelable, writeToParcel writes the primary fields
 * in a fixed order and Creator reads them back in that same order, so the two must change
 * together.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable
import com.sysator.cicada.utils.FileIconUtils

/**
 * Creator passes values to this primary constructor by position, so reordering or inserting
 * parameters changes which field each parcel value fills.
 */
data class OptionFile(
    var active: Int? = null,
    var updateStatus: Int = 4,
    var updateProgress: Int = 0,
    var bizId: String? = null,
    var byteSize: Long? = null,
    var size: String? = null,
    var fileExt: String = "", // 文件扩展名
    var fileId: String? = null,
    var imageThumbnail: String? = null,
    var imageUrl: String? = null,
    var showName: String = "",
    var showTitle: Boolean = false,
) : Parcelable {
    /**
     * Takes the other names callers use; the first non-null value of each group wins. showDelete
     * has no field and is not kept.
     */
    constructor(
        fileExt: String? = null, fileId: String? = null, imageThumbnail: String? = null, imageUrl: String? = null,
        showName: String? = null, size: String? = null,
        suffix: String? = null, fileType: String? = null, extension: String? = null, id: String? = null,
        thumbnail: String? = null, thumbnailUrl: String? = null, path: String? = null, filePath: String? = null,
        url: String? = null, name: String? = null, fileName: String? = null, fileSize: String? = null,
        showDelete: Int? = null
    ) : this(
        fileExt = fileExt ?: suffix ?: fileType ?: extension ?: "",
        fileId = fileId ?: id,
        imageThumbnail = imageThumbnail ?: thumbnail ?: thumbnailUrl,
        imageUrl = imageUrl ?: path ?: filePath ?: url,
        showName = showName ?: name ?: fileName ?: "",
        size = size ?: fileSize
    )

    //是否是文档
    fun isDocument(): Boolean = FileIconUtils.isDocument(this.fileExt)

    //是否是图片
    val isImage: Boolean @JvmName("isImageProp") get() = isImage()
    /**
     * The property above calls this function. Its getter is renamed isImageProp because a Boolean
     * property named isImage would otherwise compile to a JVM method isImage() that clashes with
     * this one.
     */
    fun isImage(): Boolean = FileIconUtils.isImage(this.fileExt)

    //是否是多媒体文件
    fun isMedia(): Boolean = FileIconUtils.isMedia(this.fileExt)

    //是否是ocr
    fun isOCR(): Boolean = FileIconUtils.isOCR(this.fileExt)

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nullable active and byteSize are each written as a flag int, 0 for null, followed by the
     * value only when present. For example, a null active writes just 0, while an active of 5
     * writes 1 and then 5.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (active == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(this.active!!)
        }
        parcel.writeInt(this.updateStatus)
        parcel.writeInt(this.updateProgress)
        parcel.writeString(this.bizId)
        if (byteSize == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(this.byteSize!!)
        }
        parcel.writeString(this.size)
        parcel.writeString(this.fileExt)
        parcel.writeString(this.fileId)
        parcel.writeString(this.imageThumbnail)
        parcel.writeString(this.imageUrl)
        parcel.writeString(this.showName)
        parcel.writeInt(if (this.showTitle) 1 else 0)
    }

    class Creator : Parcelable.Creator<OptionFile> {
        override fun createFromParcel(parcel: Parcel): OptionFile {
            // Values are read in writeToParcel's order. A null string read for fileExt or showName
            // becomes an empty string to fit their non-null types.
            return OptionFile(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString() ?: "",
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString() ?: "",
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<OptionFile?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OptionFile> = Creator()
    }
}
