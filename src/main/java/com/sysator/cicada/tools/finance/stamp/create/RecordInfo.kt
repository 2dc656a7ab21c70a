/*
 * Holds one record entry: its content, creation time, author details and attached files. Gson
 * parses it from JSON, and it moves between components as a Parcelable. The author fields stay
 * private and are exposed together only through member(). Writing to and reading from a Parcel
 * must follow one fixed field order. The file list is stored as a count followed by each file's
 * own parcel form.
 */
package com.sysator.cicada.tools.finance.stamp.create

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.finance.FinanceFileBean

/**
 * When built from Kotlin, the author strings default to empty, the color to 0 and the file list to
 * a new empty list.
 */
data class RecordInfo(val id: String,
                      val content: String,
                      @SerializedName("create_time")
                      val date: String,
                      @SerializedName("user_id")
                      private val userId: String = "",
                      @SerializedName("user_name")
                      private val username: String = "",
                      @SerializedName("user_head_image")
                      private val userAvatar: String = "",
                      @SerializedName("file_list")
                      var fileList: ArrayList<FinanceFileBean> = arrayListOf(),
                      @SerializedName("user_head_color")
                      private val userColor: Int = 0) : Parcelable {

    /**
     * Builds a new MemberBean on each call from the author fields, passing null and false for the
     * two remaining arguments.
     */
    fun member(): MemberBean {
        return MemberBean(userId, username, userAvatar, null, userColor, false)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(content)
        dest.writeString(date)
        dest.writeString(userId)
        dest.writeString(username)
        dest.writeString(userAvatar)
        // The count goes first so that createFromParcel knows how many FinanceFileBean entries
        // follow; each entry is written with flags 0.
        dest.writeInt(fileList.size)
        fileList.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(userColor)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordInfo> = object : Parcelable.Creator<RecordInfo> {
            override fun createFromParcel(source: Parcel): RecordInfo {
                val id = source.readString()
                val content = source.readString()
                val date = source.readString()
                val userId = source.readString()
                val username = source.readString()
                val userAvatar = source.readString()
                val fileSize = source.readInt()
                val files = ArrayList<FinanceFileBean>(fileSize).apply {
                    // Counting down from fileSize to 1 runs exactly fileSize times: for example, 3
                    // reads three files, and 0 reads none and leaves an empty list.
                    for (i in fileSize downTo 1) {
                        add(FinanceFileBean.CREATOR.createFromParcel(source))
                    }
                }
                // The color is read after the files because writeToParcel writes it last.
                val color = source.readInt()
                return RecordInfo(id, content, date, userId, username, userAvatar, files, color)
            }

            override fun newArray(size: Int): Array<RecordInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
