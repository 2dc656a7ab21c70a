/*
 * Holds one payment receipt that Gson fills from snake_case JSON keys and that Android passes
 * between components as a Parcelable. Serialization is positional: writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, with a 1/0 presence flag
 * before the nullable Int and the nested approval bean, and a count before each list. The helper
 * methods derive display text from invoiceRecord and incomeType, and can overwrite incomeMoney
 * from the invoice total.
 */
package com.sysator.cicada.tools.finance.receipt

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import java.math.BigDecimal
import kotlin.jvm.JvmField

data class ReceiptBean(
    // 所属项目
    @SerializedName("project_id")
    var projectId: String? = null,
    @SerializedName("project_name")
    var projectName: String? = null,
    // 收款方式
    @SerializedName("income_type")
    var incomeType: Int? = null,
    @SerializedName("income_money")
    var incomeMoney: String? = null,
    @SerializedName("pay_type_id")
    var useType: String? = null,
    @SerializedName("pay_type_name")
    var useName: String? = null,
    @SerializedName("income_time")
    var incomeTime: String? = null,
    // 汇款方
    @SerializedName("pay_name")
    var payName: String? = null,
    var bank: String? = null,
    @SerializedName("bank_account")
    var bankAccount: String? = null,
    @SerializedName("bank_address")
    var bankAddress: String? = null,
    @SerializedName("bank_number")
    var bankNumber: String? = null,

    @SerializedName("income_remark")
    var incomeRemark: String? = null,
    var approvalProcessBean: ApprovalProcessBean? = null,
    @SerializedName("invoice_record")
    var invoiceRecord: ArrayList<AssociatedInvoiceBean> = arrayListOf(),
    @SerializedName("invoice_list")
    var invoiceList: ArrayList<String> = arrayListOf(),
    var id: String? = null,
    @SerializedName("file_list")
    val files: ArrayList<FileBean> = arrayListOf()
) : Parcelable {

    /**
     * Joins each associated invoice's message in list order, with a blank line only between
     * entries: two records "A" and "B" give "A\n\nB", and an empty list gives "".
     */
    fun getIncomeList(): String {
        val builder = StringBuilder()
        invoiceRecord.forEachIndexed { index, associatedInvoiceBean ->
            builder.append(associatedInvoiceBean.getMessage())
            if (index != invoiceRecord.size - 1) {
                builder.append("\n\n")
            }
        }
        return builder.toString()
    }

    /**
     * Returns nothing and changes incomeMoney in place. Invoices of "100.5" and "20.25" add up
     * from 0.00 to 120.75, which replaces incomeMoney. Invoices with null amounts are skipped.
     */
    fun getIncomeMoney_2(){
        var invoiceMoney = BigDecimal("0.00")
        invoiceRecord.forEach { bean ->
            bean.invoiceMoney?.toBigDecimal()?.let { invoiceMoney = invoiceMoney.add(it) }
        }
        // A total that prints as "0.00" means no amount was added, or the amounts cancelled out,
        // so the existing incomeMoney is kept.
        incomeMoney = if (invoiceMoney.toString() == "0.00") {
            incomeMoney
        } else {
            invoiceMoney.toString()
        }
    }

    /**
     * Turns the numeric payment-method code into its label. Code 8 is card swipe and 7 is other. A
     * null or unknown code gives an empty string.
     */
    fun getPayTypeName(): String {
        return when (incomeType) {
            1 -> "转账" // 1.转账；2.现金；3.支票；4.汇票；5.支付宝；6.微信；
            2 -> "现金"
            3 -> "支票"
            4 -> "汇票"
            5 -> "支付宝"
            6 -> "微信"
            8 -> "刷卡"
            7 -> "其他"
            else -> ""
        }
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): kotlin.Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: kotlin.Int) {
        dest.writeString(projectId)
        dest.writeString(projectName)
        // A 1 followed by the value, or just a 0, lets the reader tell null from a real code. A
        // plain writeInt could not carry null.
        incomeType?.let {
            dest.writeInt(1)
            dest.writeInt(it)
        } ?: dest.writeInt(0)
        dest.writeString(incomeMoney)
        dest.writeString(useType)
        dest.writeString(useName)
        dest.writeString(incomeTime)
        dest.writeString(payName)
        dest.writeString(bank)
        dest.writeString(bankAccount)
        dest.writeString(bankAddress)
        dest.writeString(bankNumber)
        dest.writeString(incomeRemark)
        // The nested bean writes its own fields inline after the 1 flag, so its CREATOR must read
        // back exactly what it writes here.
        approvalProcessBean?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        } ?: dest.writeInt(0)
        // Each list is written as its size followed by its elements. The reader loops that many
        // times, so the size and the elements must stay together.
        dest.writeInt(invoiceRecord.size)
        for (i in invoiceRecord) {
            i.writeToParcel(dest, 0)
        }
        dest.writeInt(invoiceList.size)
        for (i in invoiceList) {
            dest.writeString(i)
        }
        dest.writeString(id)
        dest.writeInt(files.size)
        for (i in files) {
            i.writeToParcel(dest, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReceiptBean> = object : Parcelable.Creator<ReceiptBean> {
            override fun createFromParcel(source: Parcel): ReceiptBean {
                val projectId = source.readString()
                val projectName = source.readString()
                // Reads the presence flag written before incomeType. Any nonzero flag means one
                // more Int follows.
                val incomeType =
                    if (source.readInt() != 0) {
                        source.readInt()
                    } else {
                        null
                    }
                val incomeMoney = source.readString()
                val useType = source.readString()
                val useName = source.readString()
                val incomeTime = source.readString()
                val payName = source.readString()
                val bank = source.readString()
                val bankAccount = source.readString()
                val bankAddress = source.readString()
                val bankNumber = source.readString()
                val incomeRemark = source.readString()
                val approvalProcessBean =
                    if (source.readInt() != 0) ApprovalProcessBean.CREATOR.createFromParcel(source) as ApprovalProcessBean
                    else null
                // The element count read here decides how many nested beans are read next. A
                // mismatch would shift every later field.
                val invoiceRecordSize = source.readInt()
                val invoiceRecord = arrayListOf<AssociatedInvoiceBean>()
                for (i in 0 until invoiceRecordSize) {
                    invoiceRecord.add(AssociatedInvoiceBean.CREATOR.createFromParcel(source) as AssociatedInvoiceBean)
                }
                val invoiceListSize = source.readInt()
                val invoiceList = arrayListOf<String>()
                // A null string element is read but not added, so the list can come back shorter
                // than the count written.
                for (i in 0 until invoiceListSize){
                    source.readString()?.let { invoiceList.add(it) }
                }
                val id = source.readString()
                val filesSize = source.readInt()
                val files = arrayListOf<FileBean>()
                for (i in 0 until filesSize) {
                    files.add(
                        FileBean.CREATOR.createFromParcel(source) as FileBean
                    )
                }
                // The arguments follow the constructor's parameter order, which matches the read
                // order above.
                return ReceiptBean(projectId, projectName, incomeType, incomeMoney, useType, useName, incomeTime, payName, bank, bankAccount, bankAddress, bankNumber, incomeRemark, approvalProcessBean, invoiceRecord, invoiceList, id, files)
            }

            // Lets Android build typed arrays of receipts. Every slot starts as null.
            override fun newArray(size: kotlin.Int): Array<ReceiptBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
