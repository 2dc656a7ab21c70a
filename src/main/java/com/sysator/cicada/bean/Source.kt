/*
 * Holds one permission resource record. Gson fills it from JSON keys via SerializedName, and
 * Parcelable lets it pass between Android components. writeToParcel and CREATOR must handle the
 * fields in the same fixed order, with each Boolean carried as an Int.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Source(
    @SerializedName("code") val code: String,//String	编码
    @SerializedName("id") val id: Long,//	Long	资源ID
    @SerializedName("is_show") val isShow: Boolean,//	Boolean	是否显示
    @SerializedName("level") val level: Int,//	Integer	资源层级
    @SerializedName("name") val name: String,//	String	资源名称
    @SerializedName("owned") val owned: Boolean,//	Boolean	是否拥有
    @SerializedName("pid") val pid: Long,//	Long	上级资源ID
    @SerializedName("remark") val remark: String,//	String	资源描述
    @SerializedName("requestType") val requestType: Int,//	Integer	请求类型
    @SerializedName("sort") val sort: Int,//	Integer	排序字段
    @SerializedName("type") val type: Int,//	Integer	类型
    @SerializedName("url") val url: String//	String	资源地址
    ) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * A Parcel has no field names, so this order must match createFromParcel exactly. Swapping two
     * writes of the same type would silently swap their values. Booleans go out as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(code)
        dest.writeLong(id)
        dest.writeInt(if (isShow)1 else 0)
        dest.writeInt(level)
        dest.writeString(name)
        dest.writeInt(if (owned)1 else 0)
        dest.writeLong(pid)
        dest.writeString(remark)
        dest.writeInt(requestType)
        dest.writeInt(sort)
        dest.writeInt(type)
        dest.writeString(url)
    }

    companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Source> {
        override fun createFromParcel(parcel: Parcel): Source {
            // Reads back in the same order as writeToParcel. Each !! throws if the string read
            // back is null.
            return Source(
                code = parcel.readString()!!,
                id = parcel.readLong(),
                isShow = parcel.readInt() != 0,
                level = parcel.readInt(),
                name = parcel.readString()!!,
                owned = parcel.readInt() != 0,
                pid = parcel.readLong(),
                remark = parcel.readString()!!,
                requestType = parcel.readInt(),
                sort = parcel.readInt(),
                type = parcel.readInt(),
                url = parcel.readString()!!

            )
        }

        // The array starts with every slot null, as the Creator contract expects.
        override fun newArray(size: Int): Array<Source?> {
            return arrayOfNulls(size)
        }
    }
    }
}
