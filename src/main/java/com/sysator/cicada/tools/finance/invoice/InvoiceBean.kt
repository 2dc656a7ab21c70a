/*
 * Holds one invoice record, which Gson maps through its snake_case @SerializedName keys and which
 * Android passes between components as a Parcelable. The linked receipts in incomeRecord feed two
 * helpers: getIncomeList_2 renders them as display text, and getIncomeMoney sums them into amount.
 * writeToParcel and createFromParcel must stay in lockstep, writing and reading every field in the
 * same order, so a change on one side alone shifts every later read.
 */
package com.sysator.cicada.tools.finance.invoice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo
import com.sysator.cicada.utils.FormatNumber
import java.math.BigDecimal

data class InvoiceBean(
    var id: String = "",
    var projectInfo: ProjectInfo? = null,
    var client: String? = null,
    var type: InvoiceType? = null,
    var title: String? = null,
    var amount: String? = null,
    var number: String? = null,
    var bank: String? = null,
    @SerializedName("tax_rate") var taxRate: String? = null,
    @SerializedName("tax_number") var taxNumber: String? = null,
    @SerializedName("tax_amount") var taxAmount: String? = null,
    @SerializedName("income_record") var incomeRecord: ArrayList<AssociatedReceiptsBean> = arrayListOf(),
    @SerializedName("income_list") var incomeList: ArrayList<String> = arrayListOf(),
    var account: String? = null,
    var address: String? = null,
    var contact: String? = null,
    var phone: String? = null,
    var approvalProcessBean: ApprovalProcessBean? = null,
    val files: ArrayList<FileBean> = arrayListOf(),
    var remark: String? = null,
) : Parcelable {


    /**
     * Builds one block per income record: an amount line formatted by
     * FormatNumber.addThousandSeparator and ending in 元, then a payer line showing 无 when payName
     * is null or empty. A blank line separates blocks, with nothing after the last, so two records
     * give amount, payer, blank line, amount, payer. An empty list returns an empty string.
     */
    fun getIncomeList_2():String{
        val data :StringBuilder = StringBuilder()
        incomeRecord.forEachIndexed { index, item->
            data.append("金额：${FormatNumber.addThousandSeparator(item.incomeMoney)}").append("元\n")
            data.append("付款方：${if(item.payName.isNullOrEmpty())"无" else item.payName}")
            if (index!=incomeRecord.size-1){
                data.append("\n\n")
            }
        }
        return data.toString()
    }

    /**
     * 获取收款总金额，更新总金额字段
     */
    fun getIncomeMoney(){
        // Starting at scale 2 keeps at least two decimals in the sum, so adding "12.5" and "3"
        // gives "15.50".
        var moneyDecimalBig = BigDecimal("0.00")
        incomeRecord.forEach{
            val money = it.incomeMoney
            // Null or blank amounts are skipped, but any other text that is not a decimal makes
            // the BigDecimal constructor throw NumberFormatException.
            if (!money.isNullOrBlank()) {
                moneyDecimalBig = moneyDecimalBig.add(BigDecimal(money))
            }
        }
        // A total whose text is exactly "0.00", as with no records, leaves an amount set elsewhere
        // untouched; otherwise the sum's text overwrites it.
        amount = if (moneyDecimalBig.toString() == "0.00") amount else moneyDecimalBig.toString()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) =
        parcel.run {
            writeString(id)
            // The 1/0 marker tells the reader whether a nested object follows; type and
            // approvalProcessBean use the same pattern.
            if (projectInfo != null) {
                writeInt(1)
                projectInfo!!.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeString(client)
            if (type != null) {
                writeInt(1)
                type!!.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeString(title)
            writeString(amount)
            writeString(number)
            writeString(bank)
            writeString(taxRate)
            writeString(taxNumber)
            writeString(taxAmount)
            // Each list is written as its size followed by that many entries, and the reader uses
            // the size as its loop count.
            writeInt(incomeRecord.size)
            incomeRecord.forEach {
                it.writeToParcel(parcel, 0)
            }
            writeInt(incomeList.size)
            incomeList.forEach {
                writeString(it)
            }
            writeString(account)
            writeString(address)
            writeString(contact)
            writeString(phone)
            if (approvalProcessBean != null) {
                writeInt(1)
                approvalProcessBean!!.writeToParcel(parcel, 0)
            } else {
                writeInt(0)
            }
            writeInt(files.size)
            files.forEach {
                it.writeToParcel(parcel, 0)
            }
            writeString(remark)
        }

    companion object CREATOR : Parcelable.Creator<InvoiceBean> {
        /**
         * This covers the cast of the nullable-entry incomeList to ArrayList<String> in the
         * constructor call; the cast is not checked at runtime, so null entries pass through.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): InvoiceBean = parcel.run {
            // writeToParcel writes id from a non-null property, so the !! holds for parcels it
            // produced.
            val id = readString()!!
            val projectInfo = if (readInt() != 0) {
                ProjectInfo.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val client = readString()
            val type = if (readInt() != 0) {
                InvoiceType.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            val title = readString()
            val amount = readString()
            val number = readString()
            val bank = readString()
            val taxRate = readString()
            val taxNumber = readString()
            val taxAmount = readString()
            var recordSize = readInt()
            val incomeRecord = ArrayList<AssociatedReceiptsBean>(recordSize)
            while (recordSize != 0) {
                incomeRecord.add(
                    AssociatedReceiptsBean.CREATOR.createFromParcel(parcel)
                )
                recordSize--
            }
            var listSize = readInt()
            // entries are taken as read, null included
            val incomeList = ArrayList<String?>(listSize)
            while (listSize != 0) {
                incomeList.add(readString())
                listSize--
            }
            val account = readString()
            val address = readString()
            val contact = readString()
            val phone = readString()
            val approvalProcessBean = if (readInt() != 0) {
                ApprovalProcessBean.CREATOR.createFromParcel(parcel)
            } else {
                null
            }
            var filesSize = readInt()
            val files = ArrayList<FileBean>(filesSize)
            while (filesSize != 0) {
                files.add(
                    FileBean.CREATOR.createFromParcel(parcel)
                )
                filesSize--
            }
            val remark = readString()

            // Arguments are positional in constructor order, so they must follow the primary
            // constructor if its fields move.
            InvoiceBean(
                id,
                projectInfo,
                client,
                type,
                title,
                amount,
                number,
                bank,
                taxRate,
                taxNumber,
                taxAmount,
                incomeRecord,
                incomeList as ArrayList<String>,
                account,
                address,
                contact,
                phone,
                approvalProcessBean,
                files,
                remark,
            )
        }

        override fun newArray(size: Int): Array<InvoiceBean?> = arrayOfNulls(size)
    }
}
