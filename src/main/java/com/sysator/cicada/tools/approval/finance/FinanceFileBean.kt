/*
 * Holds one finance file record that Gson fills from JSON under any of several key spellings,
 * classifies it by fileType and icon, converts it to the shared FileBean, and carries it between
 * Android components as a Parcelable. writeToParcel and createFromParcel must handle fields in
 * exactly the same order, with each nullable Int preceded by a 0/1 presence flag, so any added
 * field has to be placed at matching positions in both.
 */
package com.sysator.cicada.tools.approval.finance

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean

@SuppressLint("ParcelCreator")
data class FinanceFileBean(
    @SerializedName("id")
    var id: String = "",
    @SerializedName(value = "pid", alternate = ["parentId", "folder_id"])
    var parentId: String = "",
    @SerializedName(value = "size", alternate = ["file_size", "Size"])
    var size: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName(value = "image_thumbnail", alternate = ["ImageThumbnail"])
    var thumbnail: String = "",
    @SerializedName(value = "file_icon", alternate = ["icon", "FileIcon"])
    var icon: Int? = null,
    var suffix: String = "",
    @SerializedName(value = "create_time", alternate = ["CreateTime"])
    var createTime: String = "",
    @SerializedName(value = "update_time", alternate = ["update_date"])
    var updateTime: String = "",
    @SerializedName("project_id")
    var projectId: String = "",
    @SerializedName(value = "img_url", alternate = ["path", "ImageUrl"])
    var path: String = "",
    var label: String? = null,
    @SerializedName(value = "file_type", alternate = ["FileType"])
    var fileType: Int? = null,
    @SerializedName(value = "is_del", alternate = ["DeleteStatus"])
    var deleteStatus: Int = 0,
    @SerializedName("can_view")
    var canView: Boolean = false,
    var uploadInfo: FileBean.UploadInfo = FileBean.UploadInfo(),
    var sortInfo: FileBean.SortInfo = FileBean.SortInfo(),
) : Parcelable {

    /**
     * 是否为office在线文档
     */
    fun isOfficeOnline(): Boolean = fileType != null && fileType == 1

    /**
     * 是否为oss文件
     */
    fun isOssFile(): Boolean = fileType != null && fileType == 2

    /**
     * 是否为ocr文件
     */
    fun isOcr(): Boolean = fileType != null && fileType == 3

    /**
     * 是否为图片
     */
    val isImage: Boolean @JvmName("isImageProp") get() = isImage()
    /**
     * Needs both fileType 2 and icon 2000, so an icon of 2000 with fileType 1 or null still gives
     * false.
     */
    fun isImage(): Boolean = isOssFile() && icon != null && icon == 2000

    /**
     * Builds a new FileBean on every access, passing numbers as strings: icon null becomes "1000",
     * icon 2000 becomes "2000", and fileType null becomes "". uploadInfo and sortInfo are passed
     * as the same objects, not copies.
     */
    val fileBean: FileBean
        get() = FileBean(
            id,
            parentId,
            size,
            name,
            thumbnail,
            icon?.toString() ?: "1000",
            suffix,
            createTime,
            updateTime,
            projectId,
            path,
            label,
            fileType?.toString() ?: "",
            deleteStatus,
            canView,
            uploadInfo,
            sortInfo
        )

    /**
     * Equality looks only at id and only matches when the other object is a FinanceFileBean, so equal
     * objects may differ in every other field.
     */
    override fun equals(other: Any?): Boolean = id == (other as? FinanceFileBean)?.id

    /**
     * Hashes only id, matching equals, so beans that are equal by id always share a hash code.
     */
    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object CREATOR : Parcelable.Creator<FinanceFileBean> {
        /**
         * Reads values in the order writeToParcel wrote them. The non-null assertions hold because
         * every non-null String field is written as a string, while label is read without one
         * since null may have been written. For icon and fileType, a flag of 0 means null and no
         * value follows.
         */
        override fun createFromParcel(parcel: Parcel): FinanceFileBean {
            return FinanceFileBean(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                parcel.readInt() != 0,
                FileBean.UploadInfo.CREATOR.createFromParcel(parcel) as FileBean.UploadInfo,
                FileBean.SortInfo.CREATOR.createFromParcel(parcel) as FileBean.SortInfo,
            )
        }

        override fun newArray(size: Int): Array<FinanceFileBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(parentId)
        parcel.writeString(size)
        parcel.writeString(name)
        parcel.writeString(thumbnail)
        // Writes a 1 flag before the value or a lone 0 for null, so icon 5 becomes 1 then 5, and
        // null becomes just 0.
        if (icon != null) {
            parcel.writeInt(1)
            parcel.writeInt(icon!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(suffix)
        parcel.writeString(createTime)
        parcel.writeString(updateTime)
        parcel.writeString(projectId)
        parcel.writeString(path)
        // label is the only nullable String and may be written as null.
        parcel.writeString(label)
        if (fileType != null) {
            parcel.writeInt(1)
            parcel.writeInt(fileType!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(deleteStatus)
        // Stored as 1 or 0; the reader treats any nonzero value as true.
        parcel.writeInt(if (canView) 1 else 0)
        // Nested objects go last, matching the reader, which hands the same parcel to their
        // CREATORs in this order.
        uploadInfo.writeToParcel(parcel, 0)
        sortInfo.writeToParcel(parcel, 0)
    }
}
