/*
 * A comment on a task, holding the author, post time, like data, mentioned members and
 * attachments, which can be passed through a Parcel. getCommentSendTimeFormatted turns the stored
 * ctime text into a shorter display string. writeToParcel writes each nullable Int and object as a
 * presence flag followed by its value. Each list is written as a flag, then its size, then every
 * element in order. The Parcel constructor reads back the same sequence, so any field added to one
 * side must be added to the other in the same position.
 */
package com.sysator.cicada.cooperate.entity

import android.os.Parcel
import android.os.Parcelable
import com.sysator.cicada.bean.MemberBean
import java.text.SimpleDateFormat
import java.util.Locale

data class TaskComment(
    var comment: String? = null,
    var commentId: String? = null,
    var commentUser: TaskUser? = null,
    var ctime: String? = null,
    var likeTimes: Int? = null,
    var likeType: Int? = null,
    var atUser: ArrayList<MemberBean>? = null,
    var taskAttachmentList: ArrayList<OptionFile>? = null
) : Parcelable {

    /**
     * The JvmName avoids a JVM signature clash with the explicit getCommentSendTimeFormatted()
     * function.
     */
    val commentSendTimeFormatted: String @JvmName("commentSendTimeFormattedProp") get() = getCommentSendTimeFormatted()
    fun getCommentSendTimeFormatted(): String {

        // New formatters are built on every call, so no SimpleDateFormat instance is shared
        // between calls.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val targetDateFormat = SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault())

        // A ctime matching the source pattern comes out as month and day followed by 月 and 日, then
        // hours and minutes, with the year and seconds dropped. A null ctime gives "". Text that
        // does not match makes parse throw ParseException.
        val date = ctime?.let { dateFormat.parse(it) }
        return date?.let { targetDateFormat.format(it) } ?: ""
    }

    /**
     * The argument order mirrors the order of writes in writeToParcel, and each optional value is
     * guarded by its flag Int.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) TaskUser.CREATOR.createFromParcel(parcel) else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) {
            // The size is read only after a nonzero flag. Each MemberBean is then rebuilt in
            // sequence from the same parcel position.
            val size = parcel.readInt()
            val list = ArrayList<MemberBean>(size)
            repeat(size) {
                list.add(MemberBean.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            null
        },
        if (parcel.readInt() != 0) {
            val size = parcel.readInt()
            val list = ArrayList<OptionFile>(size)
            repeat(size) {
                list.add(OptionFile.CREATOR.createFromParcel(parcel))
            }
            list
        } else {
            null
        },
    ) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(comment)
        parcel.writeString(commentId)
        if (commentUser != null) {
            parcel.writeInt(1)
            commentUser!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(ctime)
        if (likeTimes != null) {
            parcel.writeInt(1)
            parcel.writeInt(likeTimes!!)
        } else {
            parcel.writeInt(0)
        }
        if (likeType != null) {
            parcel.writeInt(1)
            parcel.writeInt(likeType!!)
        } else {
            parcel.writeInt(0)
        }
        // A null list writes only 0. An empty list writes 1 then a size of 0, so it comes back as
        // an empty list rather than null.
        if (atUser != null) {
            parcel.writeInt(1)
            parcel.writeInt(atUser!!.size)
            atUser!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        if (taskAttachmentList != null) {
            parcel.writeInt(1)
            parcel.writeInt(taskAttachmentList!!.size)
            taskAttachmentList!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find the static factory that the Parcelable contract requires.
     */
    companion object CREATOR : Parcelable.Creator<TaskComment> {
        override fun createFromParcel(parcel: Parcel): TaskComment {
            return TaskComment(parcel)
        }

        override fun newArray(size: Int): Array<TaskComment?> {
            return arrayOfNulls(size)
        }
    }
}
