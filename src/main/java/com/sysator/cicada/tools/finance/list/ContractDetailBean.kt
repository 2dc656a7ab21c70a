/*
 * Holds one contract's full detail, filled by Gson from snake_case JSON keys and passed between
 * Android components as a Parcelable. project(), payment() and agencyMode() wrap raw string fields
 * into the info objects that toContractBean() combines with the attachments and a new
 * ApprovalProcessBean into a ContractBean. writeToParcel and createFromParcel share one fixed
 * field order, with a count before each list and a 1 or 0 flag before the optional case number
 * info. Any field added to one must be added at the same position in the other.
 */
package com.sysator.cicada.tools.finance.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.AgencyModeInfo
import com.sysator.cicada.tools.finance.contract.create.ContractBean
import com.sysator.cicada.tools.finance.contract.create.PaymentMethodInfo
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.tools.finance.stamp.create.RecordInfo

data class ContractDetailBean(
    val id: String="",
    val name: String="",
    override val status: Int=0,
    @SerializedName("project_id")
    val projectId: String ? ="",

    @SerializedName("project_number")
    private val projectNumber: String ? ="",

    @SerializedName("project_name")
    private val projectName: String ? ="",

    @SerializedName("project_scope")
    private val projectScope: String ? ="",

    @SerializedName("customer_name")
    val client: String ? ="",

    @SerializedName("contract_number")
    val contractNumber: String ? ="",

    @SerializedName("contract_number_info")
    val caseNumberInfo: CaseNumberInfo ?=null,

    @SerializedName("pay_type")
    val paymentMethod: String ?=null,

    @SerializedName("delegate_type")
    val agencyMode: String ?=null,

    @SerializedName("fixed_money")
    val fixedAmount: String ?=null,

    @SerializedName("contract_money")
    val amount: String ?=null,

    @SerializedName("pay_percent")
    val percentage: String ?=null,

    @SerializedName("begin_date")
    val startTime: String ?="",

    @SerializedName("end_date")
    val endTime: String ?="",

    @SerializedName("approve_process")
    val approvalProcessBean: String ?=null,

    @SerializedName("file_list")
    val attachments : ArrayList<FileBean> = arrayListOf(),

    @SerializedName("remark")
    val note: String = "",

    @SerializedName("approve_id")
    val approveId:String = "",

    @SerializedName("record")
    val records: ArrayList<RecordInfo> = arrayListOf()

) :Contract(), Parcelable {

    // Uses projectName unless it is null or empty, then projectNumber, then an empty string; for
    // example a name of "" with a number of "P-7" yields "P-7", and both null yields "".
    fun project(): ProjectInfo {
        return ProjectInfo(
            projectId ?:"",
            projectName ?.ifEmpty { projectNumber } ?: projectNumber ?:"",
            client ?: "",
            projectScope ?: "",
        )
    }
    // A null code becomes an empty string, so PaymentMethodInfo, like AgencyModeInfo below, is
    // never given null.
    fun payment(): PaymentMethodInfo {
        return PaymentMethodInfo(paymentMethod?:"")
    }
    fun agencyMode(): AgencyModeInfo {
        return AgencyModeInfo(agencyMode?:"")
    }

    // lawFirmId only reaches the ApprovalProcessBean built from the stored approval process
    // string; status, contractNumber, approveId and records are not passed on, and fixedAmount,
    // amount and percentage stay nullable while the other nullable strings default to empty.
    fun toContractBean(lawFirmId:String): ContractBean {
        return ContractBean(
            id,
            project(),
            name,
            client?:"",
            caseNumberInfo,
            payment(),
            agencyMode(),
            fixedAmount,
            amount,
            percentage,
            startTime?:"",
            endTime?:"",
            ApprovalProcessBean(
                approvalProcessBean?:"",
                lawFirmId
            ),
            attachments,
            note,
        )
    }

    companion object CREATOR : Parcelable.Creator<ContractDetailBean> {
        override fun createFromParcel(parcel: Parcel): ContractDetailBean {
// Reads values in exactly the order writeToParcel writes them; the !! on id, name, note and
// approveId holds because those fields have non-null types and so are never written as null.
return ContractDetailBean (
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readInt(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    if (parcel.readInt() !=0) CaseNumberInfo.CREATOR.createFromParcel(parcel) else null ,
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    parcel.readString(),
    ArrayList<FileBean>().apply {
        // The preceding count tells how many FileBean entries follow; the records list below is
        // read the same way.
        repeat(parcel.readInt()) {
            this.add(FileBean.CREATOR.createFromParcel(parcel))
        }
    },
    parcel.readString()!!,
    parcel.readString()!!,
    ArrayList<RecordInfo>().apply {
        repeat(parcel.readInt()) {
            this.add(RecordInfo.CREATOR.createFromParcel(parcel))
        }
    },
)
        }

        override fun newArray(size: Int): Array<ContractDetailBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeInt(status)
        parcel.writeString(projectId)
        parcel.writeString(projectNumber)
        parcel.writeString(projectName)
        parcel.writeString(projectScope)
        parcel.writeString(client)
        parcel.writeString(contractNumber)
        // The 1 or 0 flag lets createFromParcel tell a present value from null before it reads any
        // of that value's fields.
        if (caseNumberInfo!=null) {
            parcel.writeInt(1)
            caseNumberInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(paymentMethod)
        parcel.writeString(agencyMode)
        parcel.writeString(fixedAmount)
        parcel.writeString(amount)
        parcel.writeString(percentage)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(approvalProcessBean)
        // Each list is written as its size followed by its elements, matching the repeat loops in
        // createFromParcel.
        parcel.writeInt(attachments.size)
        attachments.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(note)
        parcel.writeString(approveId)
        parcel.writeInt(records.size)
        records.forEach { it.writeToParcel(parcel, 0) }
    }

}
