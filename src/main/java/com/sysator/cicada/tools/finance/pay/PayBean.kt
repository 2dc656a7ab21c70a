/*
 * Models a payment record that Gson fills from JSON and Android passes between components as a
 * Parcelable. getPayTotal sums the expense-line amounts exactly and formats the result.
 * writeToParcel and the parcel constructor must visit the fields in the same order. Each nullable
 * nested object is preceded by a 1/0 presence flag, and each list is preceded by its size.
 */
package com.sysator.cicada.tools.finance.pay

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.utils.FormatNumber

import java.math.BigDecimal

data class PayBean(
    var id: String = "",
    var projectInfo: ProjectInfo? = null,
    var name: String? = null,
    var time: String? = null,
    @SerializedName("file_list") val files: ArrayList<FileBean> = arrayListOf(),
    var approvalProcessBean: ApprovalProcessBean? = null,
    var client: String? = null,
    var payDetailList: ArrayList<FormatPayDetail> = arrayListOf(),
    var remark: String? = null
) : Parcelable {
    /**
     * A null amount counts as 0, so "12.50" and null sum to 12.50 before the thousand separators
     * are added. A non-numeric amount makes BigDecimal throw NumberFormatException.
     */
    fun getPayTotal(): String {
        var res = BigDecimal(0)
        payDetailList.forEach {
            res = res.add(BigDecimal(it.amount ?: "0"))
        }
        return FormatNumber.addThousandMoneySeparator(res.toString())
    }

    /**
     * The !! throws if the id string is null, but writeToParcel always writes the non-null id.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readInt().let {
            // A flag of 0 means projectInfo was null, and no nested data follows it.
            if (it != 0) {
                ProjectInfo.CREATOR.createFromParcel(parcel)
            } else null
        },
        parcel.readString(),
        parcel.readString(),
        arrayListOf<FileBean>().apply {
            // The count written by writeToParcel sets how many nested records are read back.
            repeat(parcel.readInt()) {
                add(FileBean.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt().let {
            if (it != 0) {
                ApprovalProcessBean.CREATOR.createFromParcel(parcel)
            } else null
        },
        parcel.readString(),
        arrayListOf<FormatPayDetail>().apply {
            repeat(parcel.readInt()) {
                add(FormatPayDetail.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        projectInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(time)
        parcel.writeInt(files.size)
        files.forEach {
            it.writeToParcel(parcel, 0)
        }
        approvalProcessBean?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(client)
        parcel.writeInt(payDetailList.size)
        payDetailList.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(remark)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PayBean> {
        override fun createFromParcel(parcel: Parcel): PayBean {
            return PayBean(parcel)
        }

        override fun newArray(size: Int): Array<PayBean?> {
            return arrayOfNulls(size)
        }
    }
}
