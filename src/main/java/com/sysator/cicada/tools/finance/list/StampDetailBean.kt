/*
 * Models one stamp request read by Gson from the JSON keys given in SerializedName, and lets it
 * pass between Android components as a Parcelable. The raw project, stamp type and stamp user
 * fields stay private and are reached only through project(), stampType() and user(), which wrap
 * them in ProjectInfo, TypeInfo and MemberBean. toStampBean() joins those wrappers, the public
 * fields and a lawFirmId from the caller into a StampBean. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, with matching presence flags
 * and size prefixes.
 */
package com.sysator.cicada.tools.finance.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.stamp.create.RecordInfo
import com.sysator.cicada.tools.finance.stamp.create.StampBean
import com.sysator.cicada.tools.finance.stamp.create.TypeInfo

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor, and any JSON
 * key that is absent keeps its default here.
 */
data class StampDetailBean(
    val id: String? = null,
    override val status: Int = 0,

    @SerializedName("stamp_number")
    val number: String? = null,

    @SerializedName("project_id")
    val projectId: String = "",

    @SerializedName("project_name")
    private val projectName: String? = null,

    @SerializedName("project_number")
    private val projectNumber: String? = null,

    @SerializedName("stamp_type_id")
    private val stampType: String = "",

    @SerializedName("stamp_type_name")
    private val stampName: String? = null,

    @SerializedName("stamp_count")
    val count: Int? = null,

    @SerializedName("stamp_time")
    val time: String? = null,

    @SerializedName("stamp_number_info")
    val caseNumberInfo: CaseNumberInfo? = null,

    val remark: String? = null,

    @SerializedName("approve_process")
    val approvalProcessId: String? = null,

    @SerializedName("stamp_user_id")
    private val userId: String = "",

    @SerializedName("stamp_user")
    private val username: String = "",

    @SerializedName("stamp_user_head_image")
    private val userAvatar: String = "",

    @SerializedName("stamp_user_head_color")
    private val userColor: Int = 0,

    @SerializedName("approve_id")
    val approveId: String? = null,

    @SerializedName("file_list")
    val files: ArrayList<FileBean> = arrayListOf(),

    @SerializedName("record")
    val records: ArrayList<RecordInfo> = arrayListOf()

) : Stamp(), Parcelable {

    /**
     * The name uses projectName first, then projectNumber, then an empty string. For example, a
     * null name with the number "P-7" gives ProjectInfo(projectId, "P-7").
     */
    fun project() = ProjectInfo(
        id = projectId,
        name = projectName ?: projectNumber ?: ""
    )

    fun stampType() = TypeInfo(
        id = stampType,
        name = stampName ?: ""
    )

    // Without a stamp user the finance department is shown instead
    fun user() = if (userId.isNotEmpty()) {
        MemberBean(
            id = userId,
            name = username,
            avatar = userAvatar,
            type = userColor
        )
    } else {
        MemberBean(
            id = "财务",
            name = "财务",
            avatar = null,
            type = 5
        )
    }

    /**
     * Only the approval process id goes into the ApprovalProcessBean, and a null time or remark
     * becomes an empty string. number, status, approveId and records are not carried into the
     * StampBean.
     */
    fun toStampBean(lawFirmId: String) = StampBean(
        id = id,
        project = project(),
        type = stampType(),
        count = count,
        time = time ?: "",
        remark = remark ?: "",
        caseNumberInfo = caseNumberInfo,
        approvalProcessBean = ApprovalProcessBean(
            id = approvalProcessId ?: ""
        ),
        user = user(),
        files = files,
        lawFirmId = lawFirmId
    )

    /**
     * This order is the format that createFromParcel reads back, so adding, removing or reordering
     * a field means changing both methods together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(status)
        parcel.writeString(number)
        parcel.writeString(projectId)
        parcel.writeString(projectName)
        parcel.writeString(projectNumber)
        parcel.writeString(stampType)
        parcel.writeString(stampName)
        // Each nullable object such as count or caseNumberInfo is preceded by a 1/0 presence flag.
        // A null writes a single 0 with no value after it.
        if (count != null) {
            parcel.writeInt(1)
            parcel.writeInt(count)
        } else parcel.writeInt(0)
        parcel.writeString(time)
        if (caseNumberInfo != null) {
            parcel.writeInt(1)
            caseNumberInfo.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(remark)
        parcel.writeString(approvalProcessId)
        parcel.writeString(userId)
        parcel.writeString(username)
        parcel.writeString(userAvatar)
        parcel.writeInt(userColor)
        parcel.writeString(approveId)
        // Each list is written as its size followed by its elements, so an empty list writes only
        // 0.
        parcel.writeInt(files.size)
        files.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(records.size)
        records.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents() = 0
    companion object CREATOR : Parcelable.Creator<StampDetailBean> {
        /**
         * This reads in the writer's order. Named arguments are evaluated left to right, which
         * keeps the reads in sequence. A null string read for a non-null field falls back to an
         * empty string.
         */
        override fun createFromParcel(parcel: Parcel) = StampDetailBean(
            id = parcel.readString(),
            status = parcel.readInt(),
            number = parcel.readString(),
            projectId = parcel.readString() ?: "",
            projectName = parcel.readString(),
            projectNumber = parcel.readString(),
            stampType = parcel.readString() ?: "",
            stampName = parcel.readString(),
            count = if (parcel.readInt() != 0) parcel.readInt() else null,
            time = parcel.readString(),
            caseNumberInfo = if (parcel.readInt() != 0) CaseNumberInfo.CREATOR.createFromParcel(parcel) else null,
            remark = parcel.readString(),
            approvalProcessId = parcel.readString(),
            userId = parcel.readString() ?: "",
            username = parcel.readString() ?: "",
            userAvatar = parcel.readString() ?: "",
            userColor = parcel.readInt(),
            approveId = parcel.readString(),
            files = arrayListOf<FileBean>().also {
                // The size is read first, then that many FileBean entries are rebuilt. For
                // example, a stored 2 reads two elements before the records section starts.
                repeat(parcel.readInt()) { _ ->
                    it.add(FileBean.CREATOR.createFromParcel(parcel))
                }
            },
            records = arrayListOf<RecordInfo>().also {
                repeat(parcel.readInt()) { _ ->
                    it.add(RecordInfo.CREATOR.createFromParcel(parcel))
                }
            }
        )

        override fun newArray(size: Int): Array<StampDetailBean?> = arrayOfNulls(size)
    }
}
