/*
 * Models a file or folder entry as Gson reads it from several server responses, and lets it pass
 * between Android components as a Parcelable. FileBean carries the entry's fields plus two nested
 * values: UploadInfo holds the state and credentials of an upload to object storage, and SortInfo
 * holds the keys that order entries in a list. FileBean.writeToParcel writes its own fields and
 * then hands off to UploadInfo and SortInfo in turn. The CREATOR reads them back in that same
 * order, so the three write and read paths must stay in step. Sorting reads the shared
 * SortInfo.SORT_BY_NAME flag on every comparison.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Keys in each alternate list fill the same property as the value name, so one class can parse
 * responses that spell a field differently. Properties with no annotation, such as suffix, label,
 * showTitle and fileId, are matched by their own names. Equality and hashing use only id (see
 * equals), while copy and toString still cover every constructor property.
 */
data class FileBean(
    @SerializedName("id")
    var id: String = "",
    @SerializedName(
        value = "pid",
        alternate = ["parentId", "folder_id"]
    )
    val parentId: String = "",
    @SerializedName(
        value = "size",
        alternate = ["file_size", "Size"]
    )
    val size: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName(
        value = "image_thumbnail",
        alternate = ["ImageThumbnail"]
    )
    val thumbnail: String = "",
    @SerializedName(
        value = "file_icon",
        alternate = ["icon", "FileIcon"]
    )
    var icon: String = "1000",
    var suffix: String = "",
    @SerializedName(
        value = "create_time",
        alternate = ["CreateTime"]
    )
    val createTime: String = "",
    @SerializedName(
        value = "update_time",
        alternate = ["update_date"]
    )
    val updateTime: String = "",
    @SerializedName("project_id")
    var projectId: String = "",
    @SerializedName(
        value = "img_url",
        alternate = ["path", "ImageUrl", "image_url"]
    )
    var path: String = "",
    var label: String? = null,
    @SerializedName(
        value = "file_type",
        alternate = ["FileType"]
    )
    val fileType: String = "",
    @SerializedName(
        value = "is_del",
        alternate = ["DeleteStatus"]
    )
    val deleteStatus: Int = 0,
    @SerializedName(
        value = "can_view",
        alternate = ["_can_view"]
    )
    val canView: Boolean = false,
    val uploadInfo: UploadInfo = UploadInfo(),
    var sortInfo: SortInfo = SortInfo(),
    var showTitle: Boolean = false,
    var fileId: String = ""
) : Parcelable {
    /**
     * Takes the other names callers use when they wrap a local file for upload; the first non-null
     * value of each group wins. groupId, legalPersonId and businessType have no field and are not
     * kept.
     */
    constructor(
        id: String? = null, name: String? = null, size: String? = null, suffix: String? = null, path: String? = null,
        projectId: String? = null, icon: String? = null, fileType: String? = null, fileId: String? = null,
        uploadInfo: UploadInfo? = null, sortInfo: SortInfo? = null,
        originalFileName: String? = null, uploadName: String? = null, fileName: String? = null,
        fileSize: String? = null, length: String? = null, extra: String? = null, uploadSize: String? = null,
        originalFileSize: String? = null,
        fileSuffix: String? = null, fileExt: String? = null, suffixType: String? = null, extension: String? = null,
        localPath: String? = null, filePath: String? = null, uri: String? = null, downloadPath: String? = null,
        absoluteUrl: String? = null, uuid: String? = null, md5: String? = null, uploadPath: String? = null,
        uploadId: String? = null, fileUrl: String? = null, customLabel: String? = null, cloudFileUrl: String? = null,
        originalFileAddress: String? = null,
        folderId: String? = null, relationId: String? = null,
        fileIcon: String? = null, type: String? = null,
        fileSource: String? = null, originalFileType: String? = null, folderFile: String? = null,
        fileMakedate: String? = null, absolute: String? = null,
        someInfo: UploadInfo? = null,
        groupId: String? = null, legalPersonId: String? = null, businessType: String? = null
    ) : this(
        id = id ?: "",
        name = name ?: originalFileName ?: uploadName ?: fileName ?: "",
        size = size ?: fileSize ?: length ?: extra ?: uploadSize ?: originalFileSize ?: "",
        suffix = suffix ?: fileSuffix ?: fileExt ?: suffixType ?: extension ?: "",
        path = path ?: localPath ?: filePath ?: uri ?: downloadPath ?: absoluteUrl ?: uuid ?: md5 ?: uploadPath
            ?: uploadId ?: fileUrl ?: customLabel ?: cloudFileUrl ?: originalFileAddress ?: "",
        projectId = projectId ?: folderId ?: relationId ?: "",
        icon = icon ?: fileIcon ?: type ?: if (folderFile == null || folderFile == "0") "1000" else "",
        fileType = fileType ?: fileSource ?: originalFileType ?: folderFile ?: "",
        createTime = fileMakedate ?: absolute ?: "",
        uploadInfo = uploadInfo ?: someInfo ?: UploadInfo(),
        sortInfo = sortInfo ?: SortInfo(),
        fileId = fileId ?: ""
    )

    /** Attachment description typed in the finance approval dialog; not parcelled. */
    var description: String = ""

    // True only when fileType is "2" and the icon code is "2000"; both checks must pass.
    val isImage: Boolean
        get() = isOssFile && icon == "2000"

    // Depends only on fileType, so a value of "3" makes isOcr true and isOssFile false; the two
    // never hold together.
    val isOcr: Boolean
        get() = fileType == "3"

    val isOssFile: Boolean
        get() = fileType == "2"

    // The lambda is built and invoked on each read, so the result follows the current icon, which
    // is a var; it is true for exactly the codes "2002", "2003" and "2004".
    val isOfficeOnline: Boolean
        get() = {
            icon == "2002" || icon == "2003" || icon == "2004"
        }.invoke()

    // Two beans are equal when their ids match, whatever their other fields. For null or a
    // non-FileBean the right side is a null id, which never equals the non-null id, so the result
    // is false. Beans that all keep the default empty id compare equal to one another, which
    // matters for list lookups and set membership.
    override fun equals(other: Any?): Boolean {
        return id == (other as? FileBean)?.id
    }

    // Hashes the id alone so that hashCode stays consistent with equals. Changing id, a var, after
    // the bean is put in a hash-based collection hides it from lookups.
    override fun hashCode(): Int {
        return id.hashCode()
    }

    /**
     * 上传信息
     */
    data class UploadInfo(var state: Int = 0,
                          var objectKey: String = "",    //对象存储
                          var progress: Int = 0,         //上传进度
                          var targetId: String? = null,  //上传目的地
                          var callbackUrl: String? = null,//上传回调地址
                          var callbackBody: String? = null,//回调参数
                          var uploadTime: String? = null,//上传时间
                          var unique_id: String? = null,
                          var file_type: Int? = null,
                          var file_id: String? = null,
                          var access_id: String? = null,
                          var policy: String? = null,
                          var signature: String? = null,
                          var expire: String? = null,
                          var host: String = "example-doc-public",        //域名地址(带后缀)
                          val uploadSourceType: Int = 2 //上传来源
    ) : Parcelable {
        /**
         * relationId is the upload target. The local-path names callers pass are not kept here:
         * the file's path is FileBean.path.
         */
        constructor(
            relationId: String? = null, localPath: String? = null, imgPath: String? = null,
            handleFileCompress: String? = null, filePath: String? = null, path: String? = null,
            diskFilePath: String? = null, uploadProgress: String? = null
        ) : this(targetId = relationId)

        val bucketName: String
            get() {
                var bucketName = "example-doc-public"
                try {
                    bucketName = host.split("://")[1].split(".oss")[0]
                } catch (e: Exception) {
                }
                return bucketName
            }

        override fun describeContents(): Int = 0

        /**
         * Compares every constructor property, which matches what the data class would generate.
         * An object of another type falls to Any.equals, which is identity and was already ruled
         * out above, so it returns false.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is UploadInfo) {
                if (state == other.state &&
                    objectKey == other.objectKey &&
                    progress == other.progress &&
                    targetId == other.targetId &&
                    callbackUrl == other.callbackUrl &&
                    callbackBody == other.callbackBody &&
                    uploadTime == other.uploadTime &&
                    unique_id == other.unique_id &&
                    file_type == other.file_type &&
                    file_id == other.file_id &&
                    access_id == other.access_id &&
                    policy == other.policy &&
                    signature == other.signature &&
                    expire == other.expire &&
                    host == other.host &&
                    uploadSourceType == other.uploadSourceType
                ) return true
                return false
            }
            return super.equals(other)
        }

        override fun hashCode(): Int {
            var result = state
            result = 31 * result + objectKey.hashCode()
            result = 31 * result + progress
            // Nullable strings use Kotlin's Any?.hashCode extension, which yields 0 for null, so
            // absent values hash without throwing.
            result = 31 * result + targetId.hashCode()
            result = 31 * result + callbackUrl.hashCode()
            result = 31 * result + callbackBody.hashCode()
            result = 31 * result + uploadTime.hashCode()
            result = 31 * result + unique_id.hashCode()
            // file_type is an Int?, so null counts as 0 here, the same as a stored 0.
            result = 31 * result + (file_type ?: 0)
            result = 31 * result + file_id.hashCode()
            result = 31 * result + access_id.hashCode()
            result = 31 * result + policy.hashCode()
            result = 31 * result + signature.hashCode()
            result = 31 * result + expire.hashCode()
            result = 31 * result + host.hashCode()
            result = 31 * result + uploadSourceType
            return result
        }

        /**
         * The field order here is the contract with CREATOR.createFromParcel below. Adding,
         * removing or reordering a write needs the same change there. It also shifts FileBean's
         * parcel, because this block is written inline into it.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeInt(state)
            writeString(objectKey)
            writeInt(progress)
            writeString(targetId)
            writeString(callbackUrl)
            writeString(callbackBody)
            writeString(uploadTime)
            writeString(unique_id)
            // A nullable Int is written as a 1 flag followed by the value, or as a lone 0 flag for
            // null. The reader checks the flag before reading a value, so the marker must come
            // first.
            file_type?.let {
                writeInt(1)
                writeInt(it)
            } ?: kotlin.run {
                writeInt(0)
            }
            writeString(file_id)
            writeString(access_id)
            writeString(policy)
            writeString(signature)
            writeString(expire)
            writeString(host)
            writeInt(uploadSourceType) //上传来源
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UploadInfo> = object : Parcelable.Creator<UploadInfo> {
                // Reads in the exact order of writeToParcel. objectKey and host use !! because
                // they are written from non-null properties; the other strings may come back null
                // and go into nullable parameters.
                override fun createFromParcel(source: Parcel): UploadInfo = UploadInfo(
                    source.readInt(),        //状态
                    source.readString()!!,    //对象存储
                    source.readInt(),        //上传进度
                    source.readString(),     //上传目的地
                    source.readString(),     //上传回调地址
                    source.readString(),     //回调参数
                    source.readString(),     //上传时间
                    source.readString(),     //标识
                    if (source.readInt() != 0) source.readInt() else null,
                    source.readString(),     //标识
                    source.readString(),
                    source.readString(),
                    source.readString(),//签名
                    source.readString(),//过期时间
                    source.readString()!!,    //域名地址(带后缀)
                    source.readInt()         //上传来源
                )

                override fun newArray(size: Int): Array<UploadInfo?> = arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int = 0

    // Writes the nineteen constructor properties in declaration order, and the nested uploadInfo
    // and sortInfo append their own fields at their position. description is not a constructor
    // property and is not written, so a bean rebuilt from a parcel has an empty description.
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
        writeString(id)
        writeString(parentId)
        writeString(size)
        writeString(name)
        writeString(thumbnail)
        writeString(icon)
        writeString(suffix)
        writeString(createTime)
        writeString(updateTime)
        writeString(projectId)
        writeString(path)
        writeString(label)
        writeString(fileType)
        writeInt(deleteStatus)
        // Booleans travel as 1 or 0 and are read back with != 0.
        writeInt(if (canView) 1 else 0)
        uploadInfo.writeToParcel(dest, 0)
        sortInfo.writeToParcel(dest, 0)
        writeInt(if (showTitle) 1 else 0)
        writeString(fileId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileBean> = object : Parcelable.Creator<FileBean> {
            // Arguments are positional and follow the primary constructor's order, which is also
            // the write order. label is the only string read without !! because it is the only
            // nullable string property. The nested CREATORs consume exactly the fields their
            // writeToParcel produced, which leaves the parcel positioned at showTitle.
            override fun createFromParcel(source: Parcel): FileBean = FileBean(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString(),
                source.readString()!!,
                source.readInt(),
                source.readInt() != 0,
                UploadInfo.CREATOR.createFromParcel(source),
                SortInfo.CREATOR.createFromParcel(source),
                source.readInt() != 0,
                source.readString()!!
            )

            override fun newArray(size: Int): Array<FileBean?> = arrayOfNulls(size)
        }
    }

    // The six keys are private and only feed compareTo, equals, hashCode and the parcel, so an
    // entry's sort position is fixed when it is constructed.
    data class SortInfo(
        private val icon: String = "",
        private val updateTime: String = "",
        private val special: String = "",
        private val number: String = "",
        private val english: String = "",
        private val pinyin: String = ""
    ) : Parcelable, Comparable<SortInfo> {

        /**
         * SORT_BY_NAME lives in the companion, so one setting governs every SortInfo comparison in
         * the process. Flipping it between two sorts of the same list changes the result.
         */
        companion object {
            //默认true：文件名升序；设置false：文件更新时间降序
            var SORT_BY_NAME = true

            @JvmField
            val CREATOR: Parcelable.Creator<SortInfo> = object : Parcelable.Creator<SortInfo> {
                // Reads the six keys in the order writeToParcel writes them; all of them are
                // non-null strings.
                override fun createFromParcel(source: Parcel): SortInfo = SortInfo(
                    source.readString()!!,
                    source.readString()!!,    //修改时间
                    source.readString()!!,    //特殊符号
                    source.readString()!!,    //数字
                    source.readString()!!,    //字母
                    source.readString()!!    //拼音
                )

                override fun newArray(size: Int): Array<SortInfo?> = arrayOfNulls(size)
            }
        }

        /**
         * Only updateTime is checked, so an entry with other keys set but no update time still
         * counts as empty.
         */
        val isEmptySortInfo: Boolean
            get() = updateTime.isEmpty()

        /**
         * Keys are tried in turn, and each compare returns null on a tie so the elvis chain moves
         * to the next key. In name mode, icon decides first, then special, number, english and
         * pinyin, and update time breaks the last tie, newest first. For example, with equal icons
         * and special "" against "#", the empty one sorts after and the result is 1. When only one
         * time is empty, the result is not negated, so the empty one stays last.
         */
        override fun compareTo(other: SortInfo): Int = if (other !== this) {
            if (SORT_BY_NAME) {
                compare(icon, other.icon)
                    ?: compare(special, other.special)
                    ?: compare(number, other.number)
                    ?: compare(english, other.english)
                    ?: compare(pinyin, other.pinyin)
                    ?: compare(updateTime, other.updateTime)
                        ?.let { if (updateTime.isEmpty() || other.updateTime.isEmpty()) it else -it }
                    ?: 0
            } else {
                // Time mode: update time right after icon, newest first, because the result is
                // negated when both times are set. For example, "2021" sorts before "2020".
                compare(icon, other.icon)
                    ?: compare(updateTime, other.updateTime)
                        ?.let { if (updateTime.isEmpty() || other.updateTime.isEmpty()) it else -it }
                    ?: compare(special, other.special)
                    ?: compare(number, other.number)
                    ?: compare(english, other.english)
                    ?: compare(pinyin, other.pinyin)
                    ?: 0
            }
        } else {
            // The same instance compares equal without reading the flag or any key.
            0
        }

        // Empty values sort after non-empty ones; null means equal
        private fun compare(curr: String, other: String): Int? = when {
            curr.isEmpty() && other.isNotEmpty() -> 1
            curr.isNotEmpty() && other.isEmpty() -> -1
            // Two empty strings and two equal non-empty strings both reach null here. Unequal
            // non-empty strings fall to String.compareTo, which is case-sensitive by UTF-16 code
            // unit, so "B" sorts before "a".
            curr == other -> null
            else -> curr.compareTo(other)
        }

        override fun describeContents(): Int = 0

        /**
         * compareTo returns 0 exactly when all six keys are equal, in either mode, so this equals
         * agrees with the ordering.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is SortInfo) {
                if (icon == other.icon &&
                    updateTime == other.updateTime &&
                    special == other.special &&
                    number == other.number &&
                    english == other.english &&
                    pinyin == other.pinyin
                ) return true
                return false
            }
            return super.equals(other)
        }

        /**
         * Combines the same six keys as equals, in field order, so equal SortInfo values always
         * share a hash.
         */
        override fun hashCode(): Int {
            var result = icon.hashCode()
            result = 31 * result + updateTime.hashCode()
            result = 31 * result + special.hashCode()
            result = 31 * result + number.hashCode()
            result = 31 * result + english.hashCode()
            result = 31 * result + pinyin.hashCode()
            return result
        }

        /**
         * The order must match SortInfo.CREATOR. This block also runs inside
         * FileBean.writeToParcel, so it shapes the outer parcel too.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = dest.run {
            writeString(icon)
            writeString(updateTime)
            writeString(special)
            writeString(number)
            writeString(english)
            writeString(pinyin)
        }
    }
}
