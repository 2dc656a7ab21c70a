/*
 * Holds a contract's form data and passes it between Android components as a Parcelable.
 * writeToParcel and createFromParcel must keep exactly the same field order. Each nullable nested
 * object is preceded by an int flag, 1 or 0. Nullable strings are written directly, and
 * attachments are written as a count followed by that many FileBean entries. Adding, removing or
 * reordering a property means changing both methods in step, or every later field is read from the
 * wrong position.
 */
package com.sysator.cicada.tools.finance.contract.create

import android.os.Parcel
import android.os.Parcelable
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean

/**
 *  Desc-  合同数据
 */
data class ContractBean(
    // id
    var id: String = "",
    // 关联项目
    val projectInfo: ProjectInfo? = null,
    // 名称
    var name: String = "",
    // 委托人
    var client: String = "",
    // 关联案号
    var caseNumberInfo: CaseNumberInfo? = null,
    // 收费方式
    var paymentMethod: PaymentMethodInfo? = null,
    // 代理方式
    var agencyMode: AgencyModeInfo? = null,
    // 固定金额
    var fixedAmount: String? = null,
    // 代理费
    var amount: String? = null,
    // 收回百分比
    var percentage: String? = null,
    // 起始时间
    var startTime: String = "",
    // 结束时间
    var endTime: String = "",
    // 审批流程
    var approvalProcessBean: ApprovalProcessBean? = null,
    // 附件
    val attachments: ArrayList<FileBean> = ArrayList(),
    // 备注
    var note: String = "",
    // 当前律所id
    var lawFirmId: String = ""
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ContractBean> = object : Parcelable.Creator<ContractBean> {
            override fun createFromParcel(parcel: Parcel): ContractBean {
                // Arguments are positional and follow the constructor order, which is also the
                // write order. For each nested object the flag int is read first and decides
                // whether that type's creator consumes the following data.
                return ContractBean(
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) ProjectInfo.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) CaseNumberInfo.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) PaymentMethodInfo.CREATOR.createFromParcel(parcel) else null,
                    if (parcel.readInt() != 0) AgencyModeInfo.CREATOR.createFromParcel(parcel) else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) ApprovalProcessBean.CREATOR.createFromParcel(parcel) else null,
                    ArrayList<FileBean>().apply {
                        // The loop reads the count written by writeToParcel. For example, a 2
                        // means two FileBean records follow and the loop runs twice.
                        var size = parcel.readInt()
                        while (size != 0) {
                            add(FileBean.CREATOR.createFromParcel(parcel))
                            size--
                        }
                    },
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<ContractBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        // Writes 1 followed by the object's fields, or 0 alone when it is null, to match the
        // readInt() != 0 checks on read.
        projectInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(client)
        caseNumberInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        paymentMethod?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        agencyMode?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // These three nullable strings need no flag, because writeString accepts null and
        // readString gives it back.
        parcel.writeString(fixedAmount)
        parcel.writeString(amount)
        parcel.writeString(percentage)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        approvalProcessBean?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // The size goes first so the reader knows how many FileBean records to consume, then the
        // entries are written in list order.
        attachments.apply {
            parcel.writeInt(this.size)
            forEach {
                it.writeToParcel(parcel, 0)
            }
        }
        // These are written last and are read by the final two readString()!! calls, so both must
        // stay non-null.
        parcel.writeString(note)
        parcel.writeString(lawFirmId)
    }
}
