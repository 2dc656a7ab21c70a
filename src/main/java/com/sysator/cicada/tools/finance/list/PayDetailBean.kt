/*
 * Holds one payment record that Gson fills from JSON through the SerializedName keys and that
 * Android passes between components as a Parcelable. projectInfo and toPayBean turn its flat
 * fields into the ProjectInfo and PayBean types, and user builds the member shown for the payment.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order with
 * the same encoding, because a Parcel stores no field names.
 */
package com.sysator.cicada.tools.finance.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.tools.finance.pay.PayBean
import com.sysator.cicada.tools.finance.stamp.create.RecordInfo

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor. Gson
 * can use it, and any key missing from the JSON keeps its default value here.
 */
data class PayDetailBean(
        val id: String = "",
        override val status: Int = 0,
        @SerializedName("record") val records: ArrayList<RecordInfo> = arrayListOf(),
        @SerializedName("project_id") val projectId: String = "",
        @SerializedName("project_number") val projectNumber: String ="",
        @SerializedName("project_name") val projectName: String? = null,
        @SerializedName("expend_money") val expendMoney: String? = null,
        @SerializedName("expend_name") val expendName: String? = null,
        @SerializedName("is_finance_handle") val isFinanceHandle: Boolean = false,
        @SerializedName("expend_user_id") val expendUserId: String? = null,
        @SerializedName("expend_user_name") val expendUserName: String? = null,
        @SerializedName("expend_user_head_image") val expendUserHeadImage: String? = null,
        @SerializedName("expend_user_head_color") val expendUserHeadColor: String? = null,
        @SerializedName("create_time") val createTime: String? = null,
        @SerializedName("create_user_id") val createUserId: String? = null,
        @SerializedName("create_user_name") val createUserName: String? = null,
        @SerializedName("create_user_head_image") val createUserHeadImage: String? = null,
        @SerializedName("create_user_head_color") val createUserHeadColor: Int? = null,
        @SerializedName("expend_detail_list") val expendDetailList: ArrayList<FormatPayDetail> = ArrayList(),
        @SerializedName("approve_id") val approveId: String? = null,
        var remark: String? = null,
        @SerializedName("approve_process") val approvalProcessBean: String? = null,
        @SerializedName("file_list") val files: ArrayList<FileBean> = arrayListOf()
) : Pay(), Parcelable {

    // A null projectName becomes "", so the returned ProjectInfo always gets a non-null name.
    fun projectInfo(): ProjectInfo {
        return ProjectInfo(
                id = projectId,
                name = projectName ?: ""
        )
    }

    // Builds the ProjectInfo inline with the same rule as projectInfo(). The approve_process
    // string becomes only the id of a new ApprovalProcessBean, with null turned into "".
    fun toPayBean(): PayBean {
        return PayBean(
                id = id,
                projectInfo = ProjectInfo(
                        id = projectId,
                        name = projectName ?: ""
                ),
                name = expendName,
                time = (createTime),
                files = files,
                approvalProcessBean = ApprovalProcessBean(id = approvalProcessBean ?: ""),
                payDetailList = expendDetailList,
                remark = remark
        )
    }


    // Falls back to a placeholder "finance" member when no expend user is set
    fun user(): MemberBean {
        // A null expendUserId and an empty one both take the fallback branch.
        return if (expendUserId?.isNotEmpty() == true) {
            // The head colour is stored as a String and parsed with toInt(). Null or empty gives
            // index 5, while non-numeric text throws NumberFormatException.
            MemberBean(
                    id = expendUserId,
                    name = expendUserName ?: "财务",
                    image = expendUserHeadImage,
                    headColorIndex = if (expendUserHeadColor?.isNotEmpty() == true) expendUserHeadColor.toInt() else 5
            )
        } else {
            // The fallback uses the same fixed text as both id and name, with colour index 5.
            MemberBean(
                    id = "财务",
                    name = "财务",
                    headColorIndex = 5
            )
        }
    }


    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(id)
        writeInt(status)
        // Each list is written as its size followed by its elements. The reader takes this count
        // first to know how many elements to read back.
        writeInt(records.size)
        records.forEach {
            it.writeToParcel(this, 0)
        }
        writeString(projectId)
        writeString(projectNumber)
        writeString(projectName)
        writeString(expendMoney)
        writeString(expendName)
        // The Boolean is stored as an int, 1 or 0, and read back as readInt() != 0.
        writeInt(if (isFinanceHandle) 1 else 0)
        writeString(expendUserId)
        writeString(expendUserName)
        writeString(expendUserHeadImage)
        // expendUserHeadColor is a String, so it goes through writeString. createUserHeadColor
        // below is an Int? and needs its own encoding.
        writeString(expendUserHeadColor)
        writeString(createTime)
        writeString(createUserId)
        writeString(createUserName)
        writeString(createUserHeadImage)
        // A nullable Int is written as a presence flag, then the value. For example, 3 writes 1
        // then 3, and null writes only 0. The reader reads the second int only when the flag is
        // non-zero.
        createUserHeadColor?.let {
            writeInt(1)
            writeInt(it)
        } ?: writeInt(0)
        writeInt(expendDetailList.size)
        expendDetailList.forEach {
            it.writeToParcel(this, 0)
        }
        writeString(approveId)
        writeString(remark)
        writeString(approvalProcessBean)
        writeInt(files.size)
        files.forEach {
            it.writeToParcel(this, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<PayDetailBean> {
        /**
         * Reads fields strictly in the order writeToParcel wrote them. Any mismatch shifts every
         * later read.
         */
        override fun createFromParcel(parcel: Parcel): PayDetailBean = with(parcel) {
            return PayDetailBean(
                    id = readString(),
                    status = readInt(),
                    records = arrayListOf<RecordInfo>().apply {
                        val listSize = readInt()
                        for (i in 0 until listSize) {
                            // Inside apply, this is the list, so this@with names the parcel that
                            // the nested creator reads from.
                            add(RecordInfo.CREATOR.createFromParcel(this@with))
                        }
                    },
                    projectId = readString(),
                    projectNumber = readString(),
                    projectName = readString(),
                    expendMoney = readString(),
                    expendName = readString(),
                    isFinanceHandle = readInt() != 0,
                    expendUserId = readString(),
                    expendUserName = readString(),
                    expendUserHeadImage = readString(),
                    expendUserHeadColor = readString(),
                    createTime = readString(),
                    createUserId = readString(),
                    createUserName = readString(),
                    createUserHeadImage = readString(),
                    createUserHeadColor = if (readInt() != 0) readInt() else null,
                    expendDetailList = arrayListOf<FormatPayDetail>().apply {
                        val listSize = readInt()
                        for (i in 0 until listSize) {
                            add(FormatPayDetail.CREATOR.createFromParcel(this@with))
                        }
                    },
                    approveId = readString(),
                    remark = readString(),
                    approvalProcessBean = readString(),
                    files = arrayListOf<FileBean>().apply {
                        val listSize = readInt()
                        for (i in 0 until listSize) {
                            add(FileBean.CREATOR.createFromParcel(this@with))
                        }
                    }
            )
        }

        /**
         * Parcelable framework code uses this to build arrays of this type, with every slot null.
         */
        override fun newArray(size: Int): Array<PayDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
