/*
 * Holds the fields of a stamp request and flattens them into an Android Parcel so the object can
 * be passed between components. writeToParcel writes every field in a fixed order, putting a 1 or
 * 0 presence flag before each nullable nested object and the count. Creator.createFromParcel reads
 * them back in exactly that order. The two share only this layout, so adding, removing or
 * reordering a field means changing both together.
 */
package com.sysator.cicada.tools.finance.stamp.create

import android.os.Parcel
import android.os.Parcelable
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo

/**
 * user has no default and cannot be null, so every caller must supply it; files is a val, but the
 * list itself can still be changed.
 */
data class StampBean(
    var id:String? = null,
    var project:ProjectInfo? = null,
    var type:TypeInfo? = null,
    var count:Int? = null,
    var time:String = "",//期望用印日期
    var remark:String = "",
    var caseNumberInfo: CaseNumberInfo? = null,//用印申请生成的案号
    var approvalProcessBean: ApprovalProcessBean? = null,
    var user:MemberBean,
    val files:ArrayList<FileBean> = arrayListOf(),
    var lawFirmId:String? = null
) :Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // A 1 means the nested object's own fields follow; the reader treats any non-zero int as
        // present.
        if (project != null) {
            parcel.writeInt(1)
            project!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)

        }
        if (type != null) {
            parcel.writeInt(1)
            type!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)

        }
        // A null count writes a single 0, while a count of 3 writes 1 and then 3, so the reader
        // consumes one or two ints.
        if (count != null) {
            parcel.writeInt(1)
            parcel.writeInt(count!!)
        } else {
            parcel.writeInt(0)

        }
        // time and remark are non-null, so they take no presence flag, and the reader's !! relies
        // on that.
        parcel.writeString(time)
        parcel.writeString(remark)

        if (caseNumberInfo != null) {
            parcel.writeInt(1)
            caseNumberInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)

        }

        if (approvalProcessBean != null) {
            parcel.writeInt(1)
            approvalProcessBean!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)

        }

        // user is non-null, so it is written without a presence flag.
        user.writeToParcel(parcel, 0)
        parcel.writeInt(files.size)
        for (file in files) {
            file.writeToParcel(parcel, 0)
        }
        // writeString accepts null on its own, so id and lawFirmId need no flag.
        parcel.writeString(lawFirmId)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<StampBean> {
        override fun createFromParcel(parcel: Parcel): StampBean {
            val id = parcel.readString()
            val project = if (parcel.readInt() != 0) ProjectInfo.CREATOR.createFromParcel(parcel) as ProjectInfo else null
            val type = if (parcel.readInt() != 0) TypeInfo.CREATOR.createFromParcel(parcel) as TypeInfo else null
            val count = if (parcel.readInt() != 0) parcel.readInt() else null
            val time = parcel.readString()!!
            val remark = parcel.readString()!!
            val caseNumberInfo = if (parcel.readInt() != 0) CaseNumberInfo.CREATOR.createFromParcel(parcel) as CaseNumberInfo else null
            val approvalProcessBean = if (parcel.readInt() != 0) ApprovalProcessBean.CREATOR.createFromParcel(parcel) as ApprovalProcessBean else null
            val user = MemberBean.CREATOR.createFromParcel(parcel) as MemberBean
            // files are written as a count followed by each entry without null markers
            var fileCount = parcel.readInt()
            val files = ArrayList<FileBean>(fileCount)
            // Counts down from the stored size: 0 reads no entries, and 2 reads exactly two
            // FileBeans before lawFirmId.
            while (fileCount != 0) {
                files.add(FileBean.CREATOR.createFromParcel(parcel) as FileBean)
                fileCount--
            }
            val lawFirmId = parcel.readString()
            return StampBean(id, project, type, count, time, remark, caseNumberInfo, approvalProcessBean, user, files, lawFirmId)
        }

        override fun newArray(size: Int): Array<StampBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StampBean> = Creator()
    }

}
