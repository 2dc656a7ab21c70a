/*
 * Holds one law firm notice as Gson reads it from JSON, with SerializedName mapping the snake_case
 * keys, and makes it Parcelable so it can be passed between Android components. The parcel stores
 * ten values in a fixed order: writeToParcel writes them and CREATOR.createFromParcel reads them
 * back in that same order, with status as the only Int.
 */
package com.sysator.cicada.tools.lawfirmnotice

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LawFirmNoticeBean(
    val id: String,
    val title: String? = null,
    @SerializedName("public_department")
    val publicDepartment: String? = null,
    @SerializedName("create_time")
    val createTime: String? = null,
    @SerializedName("public_time")
    val publicTime: String? = null,
    @SerializedName("begin_time")
    val beginTime: String? = null,
    @SerializedName("end_time")
    val endTime: String? = null,
    val status: Int,
    val content: String? = null,
    val describe: String? = null
): Parcelable {
    /**
     * Returning 0 means none of the fields holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of these writes is the parcel format; adding, removing or moving a field here
     * without the same change in createFromParcel shifts every later read onto the wrong value.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(title)
            writeString(publicDepartment)
            writeString(createTime)
            writeString(publicTime)
            writeString(beginTime)
            writeString(endTime)
            // Written with writeInt, so it must be read with readInt at the same position.
            writeInt(status)
            writeString(content)
            writeString(describe)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by name to rebuild
         * instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LawFirmNoticeBean> = object :
            Parcelable.Creator<LawFirmNoticeBean> {
            override fun createFromParcel(source: Parcel): LawFirmNoticeBean {
                return LawFirmNoticeBean(
                    source.readString(),// id
                    source.readString(),// title
                    source.readString(),// publicDepartment
                    source.readString(),// createTime
                    source.readString(),// publicTime
                    source.readString(),// beginTime
                    source.readString(),// endTime
                    source.readInt(),// status
                    source.readString(),// content
                    source.readString()// describe
                )
            }

            // Array slots start as null and are filled by createFromParcel.
            override fun newArray(size: Int): Array<LawFirmNoticeBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
