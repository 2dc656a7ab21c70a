/*
 * Describes one project found in a conflict result, parsed by Gson from project fields, with
 * participants as MemberBean entries. getStatusName turns the numeric status into a display label,
 * choosing between two code tables by whether the current session is a cooperate version. The
 * object also travels as a Parcelable, with writer and Creator keeping one field order that nests
 * each MemberBean.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean

class ProjectInfo(
        @SerializedName("project_id") var id: String = "",
        @SerializedName("project_name") var name: String = "",
        @SerializedName("project_status") var status: Int = 0,
        @SerializedName("project_scope") var scope: String? = null,
        @SerializedName("participants_info") var participants: ArrayList<MemberBean> = ArrayList(),
        @SerializedName("role") var side: String? = null,
        @SerializedName("create_date") var addDate: String? = null
) : Parcelable {
    /**
     * The two tables number states differently: status 1 gives "预立项" in cooperate mode but "进行中"
     * otherwise, and 0 is labelled only in the second table.
     */
    fun getStatusName(): String {
        // The session is read on every call, so the label can change when the session's mode
        // changes.
        return if (SessionProvider.get().isCooperateVersion()) {
            when (status) {
                1 -> "预立项"
                2 -> "立项申请中"
                3 -> "进行中"
                4 -> "归档申请中"
                5 -> "已归档"
                6 -> "作废申请中"
                7 -> "已作废"
                8 -> "中止申请中"
                9 -> "已中止"
                10 -> "激活申请中"
                else -> ""
            }
        } else {
            when (status) {
                0 -> "预立项"
                1 -> "进行中"
                2 -> "已中止"
                3 -> "已归档"
                4 -> "已删除"
                6 -> "审批中"
                else -> ""
            }
        }
    }

    override fun describeContents() = 0

    /**
     * Order: id, name, status, scope, participant count with each member, side, addDate.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(status)
        parcel.writeString(scope)
        // The count comes first so the reader knows how many MemberBean records to read.
        parcel.writeInt(participants.size)
        for (bean in participants) {
            bean.writeToParcel(parcel, 0)
        }
        parcel.writeString(side)
        parcel.writeString(addDate)
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator :Parcelable.Creator<ProjectInfo>{
        override fun createFromParcel(parcel: Parcel): ProjectInfo {
            val id = parcel.readString()
            val name = parcel.readString()
            val status = parcel.readInt()
            val scope = parcel.readString()
            val moreSize = parcel.readInt()
            val participants = ArrayList<MemberBean>(moreSize)
            for (i in 0 until moreSize)
                // Each member reads its own fields from the parcel in turn.
                participants.add(MemberBean.CREATOR.createFromParcel(parcel))
            val side = parcel.readString()
            val addDate = parcel.readString()
            // id and name were written from non-null values, so they read back as strings.
            return ProjectInfo(id, name, status, scope, participants, side, addDate)
        }

        override fun newArray(size: Int): Array<ProjectInfo?> {
            return arrayOfNulls(size)
        }
    }

}
