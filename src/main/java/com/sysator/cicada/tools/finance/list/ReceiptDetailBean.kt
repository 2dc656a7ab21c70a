/*
 * Holds one receipt's detail record as Gson fills it from the JSON keys named in the
 * @SerializedName annotations, and turns that raw data into values the screens need: the creator
 * and payer as MemberBean objects, a payment-method label, the linked invoices as one text block,
 * and a ReceiptBean built from the same fields. Parcelable is written by hand. writeToParcel and
 * Creator.createFromParcel must handle the fields in exactly the same order. Nullable Int and
 * Boolean values are written behind a presence flag. Lists are written as a count followed by each
 * item.
 */
package com.sysator.cicada.tools.finance.list

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.receipt.AssociatedInvoiceBean
import com.sysator.cicada.tools.finance.receipt.ReceiptBean

/**
 * The creator fields are private and reach callers only through member(). workForce is kept only
 * so that it survives parcelling.
 */
data class ReceiptDetailBean(
    val id: String = "",
    override val status: Int = 0,
    @SerializedName("create_user_id")
    private val userId: String? = null,
    @SerializedName("create_user_name")
    private val username: String? = null,
    @SerializedName("create_user_head_image")
    private val avatar: String? = null,
    @SerializedName("create_user_head_color")
    private val colorFlag: Int = 0,
    @SerializedName("create_user_workforce")
    private val workForce: Boolean? = null,
    @SerializedName("file_list")
    val files: MutableList<FileBean> = mutableListOf(),
    val remark: String? = null,
    @SerializedName("project_id")
    val projectId: String? = null,
    @SerializedName("project_number")
    val projectNumber: String? = null,
    @SerializedName("project_name")
    val projectName: String? = null,
    @SerializedName("project_scope")
    val projectScope: String? = null,
    @SerializedName("income_money")
    val incomeMoney: String? = null,
    @SerializedName("income_type")
    var incomeType: Int? = null,
    @SerializedName("pay_type_id")
    val useType: String? = null,
    @SerializedName("pay_type_name")
    val useName: String? = null,
    @SerializedName("pay_name")
    val payName: String? = null,
    @SerializedName("income_time")
    val incomeTime: String? = null,
    @SerializedName("bank")
    val bank: String? = null,
    @SerializedName("bank_account")
    val bankAccount: String? = null,
    @SerializedName("bank_address")
    val bankAddress: String? = null,
    @SerializedName("bank_number")
    val bankNumber: String? = null,
    @SerializedName("update_time")
    val updateTime: String? = null,
    @SerializedName("project_money")
    val projectMoney: String? = null,
    @SerializedName("need_money")
    val needMoney: String? = null,
    @SerializedName("approve_id")
    val approveId: String? = null,
    @SerializedName("invoice_record")
    var invoiceRecord: ArrayList<AssociatedInvoiceBean> = arrayListOf(),
    @SerializedName("approve_process")
    val approveProcess: String? = null,
    @SerializedName("is_finance_handle")
    val isFinanceHandle: Boolean = false,
    @SerializedName("income_user_id")
    val incomeUserId:String?=null,
    @SerializedName("income_user_name")
    val incomeUserName:String?=null,
    @SerializedName("income_user_head_image")
    val incomeUserHeadImage:String?=null,
    @SerializedName("income_user_head_color")
    val incomeUserHeadColor:String?=null,
    @SerializedName("record")
    val records :MutableList<ReceiptDetailRecordInfo> = mutableListOf()
) :Receipt(), Parcelable{
    // A null creator id becomes an empty string. The name and avatar are passed through as they
    // are, and workForce is not used.
    fun member(): MemberBean {
        return MemberBean(
            userId ?: "", username, avatar, colorFlag = colorFlag
        )
    }

    fun getPaymentMethod() :String{
        // A null incomeType becomes the text "null" and falls to the else branch, so the result is
        // an empty string. For example, incomeType 6 becomes "6" and picks the sixth label. Codes
        // outside 1 to 8 also give "".
        return when (incomeType.toString()) {
            "1" -> "转账"
            "2" -> "现金"
            "3" -> "支票"
            "4" -> "汇票"
            "5" -> "支付宝"
            "6" -> "微信"
            "7" -> "其他"
            "8" -> "刷卡"
            else -> ""
        }

    }
    fun user(): MemberBean {
        // A null or empty payer id gives a placeholder member with a fixed id and name, no avatar
        // and colour flag 5.
        if (incomeUserId.isNullOrEmpty())
            return MemberBean(
                "财务", "财务", null, colorFlag = 5
            )
        // The head colour arrives as text. When it is null or empty, colour 5 is used. Otherwise
        // it is parsed with toInt, which throws NumberFormatException if the text is not a whole
        // number. A missing payer name falls back to the same fixed name as the placeholder.
        return MemberBean(incomeUserId, incomeUserName ?: "财务",incomeUserHeadImage, colorFlag = if (incomeUserHeadColor.isNullOrEmpty()) 5 else incomeUserHeadColor.toInt())
    }

    // The ReceiptBean arguments are positional and must follow that constructor's order. The
    // approval process is built from the raw string, or from "" when it is null. ArrayList(files)
    // puts the file entries into a new list, so adding to or removing from the ReceiptBean's list
    // does not change files.
    fun getReceiptBean(): ReceiptBean {
        val formatTime = getFormatTime()
        val bean = ApprovalProcessBean(approveProcess ?: "")
        val invoiceList = getInvoiceList()
        val list = ArrayList(files)
        return ReceiptBean(
            projectId,
            projectName,
            incomeType,
            incomeMoney,
            useType,
            useName,
            formatTime,
            payName,
            bank,
            bankAccount,
            bankAddress,
            bankNumber,
            remark,
            bean,
            invoiceRecord,
            invoiceList,
            id,
            list
        )
    }

    // Dashes become dots and the result is cut to its first 10 characters, so "yyyy-MM-dd HH:mm"
    // becomes "yyyy.MM.dd". Text shorter than 10 characters is returned whole after the
    // replacement, and null stays null.
    private fun getFormatTime(): String? {
        val replace = incomeTime?.replace("-", ".")
        return if (replace != null && replace.length >= 10) replace.substring(0, 10) else replace
    }

    // Collects only the invoice ids, in the same order as invoiceRecord.
    private fun getInvoiceList(): ArrayList<String> {
        val list = arrayListOf<String>()
        invoiceRecord.forEach {
            list.add(it.id)
        }
        return list
    }

    // Puts a blank line between invoice messages but not after the last one. Three invoices give
    // two separators, and an empty list gives "".
    fun getAssociatedInvoices(): String {
        val sb = StringBuilder()
        invoiceRecord.forEachIndexed { index, it ->
            sb.append(it.getMessage())
            if (index != invoiceRecord.size - 1)
                sb.append("\n\n")
        }
        return sb.toString()
    }

    override fun describeContents(): Int {
        return 0
    }

    // Each write here has a matching read, at the same position, in Creator.createFromParcel.
    // Adding, removing or reordering a field on only one side shifts every later read.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(status)
        parcel.writeString(userId)
        parcel.writeString(username)
        parcel.writeString(avatar)
        parcel.writeInt(colorFlag)
        // Writes flag 1 followed by the value, or flag 0 alone, so the reader can rebuild all
        // three states: null, true and false.
        if (workForce!=null){
            parcel.writeInt(1)
            parcel.writeInt(if (workForce) 1 else 0)
        }else
            parcel.writeInt(0)
        // The count goes first so the reader knows how many FileBean entries to read before moving
        // on to remark.
        parcel.writeInt(files.size)
        files.forEach {
            it.writeToParcel(parcel,0)
        }
        parcel.writeString(remark)
        parcel.writeString(projectId)
        parcel.writeString(projectNumber)
        parcel.writeString(projectName)
        parcel.writeString(projectScope)
        parcel.writeString(incomeMoney)
        // Uses the same presence-flag scheme as workForce, so a null incomeType is restored as
        // null rather than 0.
        if (incomeType!=null){
            parcel.writeInt(1)
            parcel.writeInt(incomeType!!)
        }else
            parcel.writeInt(0)
        parcel.writeString(useType)
        parcel.writeString(useName)
        parcel.writeString(payName)
        parcel.writeString(incomeTime)
        parcel.writeString(bank)
        parcel.writeString(bankAccount)
        parcel.writeString(bankAddress)
        parcel.writeString(bankNumber)
        parcel.writeString(updateTime)
        parcel.writeString(projectMoney)
        parcel.writeString(needMoney)
        parcel.writeString(approveId)
        // The invoice records use the same count-then-items layout, each written by
        // AssociatedInvoiceBean itself.
        parcel.writeInt(invoiceRecord.size)
        invoiceRecord.forEach {
            it.writeToParcel(parcel,0)
        }
        parcel.writeString(approveProcess)
        // The Boolean is written as 1 or 0, and the reader treats any non-zero value as true.
        parcel.writeInt(if (isFinanceHandle) 1 else 0)
        parcel.writeString(incomeUserId)
        parcel.writeString(incomeUserName)
        parcel.writeString(incomeUserHeadImage)
        parcel.writeString(incomeUserHeadColor)
        // The history records come last. The reader builds them with
        // ReceiptDetailRecordInfo.CREATOR in the same order.
        parcel.writeInt(records.size)
        records.forEach {
            it.writeToParcel(parcel,0)
        }

    }
    class Creator: Parcelable.Creator<ReceiptDetailBean>{
        override fun createFromParcel(parcel: Parcel): ReceiptDetailBean {
            // The !! holds for parcels made by writeToParcel, because id is non-null and is
            // written first.
            val id = parcel.readString()!!
            val status = parcel.readInt()
            val userId = parcel.readString()
            val username = parcel.readString()
            val avatar = parcel.readString()
            val colorFlag = parcel.readInt()
            // Reads the presence flag before deciding whether a value follows. Reading the value
            // without checking the flag would shift every later field.
            val hasWorkForce =parcel.readInt()!=0
            val workForce = if (hasWorkForce)
                parcel.readInt()!=0
            else
                null
            val filesSize=parcel.readInt()
            val files= mutableListOf<FileBean>()
            // Reads exactly the number of entries that was written. A count of zero reads nothing
            // and leaves the list empty.
            repeat(filesSize){
                files.add(FileBean.CREATOR.createFromParcel(parcel))
            }
            val remark= parcel.readString()
            val projectId = parcel.readString()
            val projectNumber = parcel.readString()
            val projectName = parcel.readString()
            val projectScope = parcel.readString()
            val incomeMoney = parcel.readString()
            val hasIncomeType =parcel.readInt()!=0
            val incomeType =  if (hasIncomeType)
                parcel.readInt()
            else
                null
            val useType = parcel.readString()
            val useName = parcel.readString()
            val payName = parcel.readString()
            val incomeTime = parcel.readString()
            val bank = parcel.readString()
            val bankAccount = parcel.readString()
            val bankAddress = parcel.readString()
            val bankNumber = parcel.readString()
            val updateTime = parcel.readString()
            val projectMoney = parcel.readString()
            val needMoney = parcel.readString()
            val approveId = parcel.readString()
            val invoiceRecordSize =parcel.readInt()
            val invoiceRecord = arrayListOf<AssociatedInvoiceBean>()
            repeat(invoiceRecordSize){
                invoiceRecord.add(AssociatedInvoiceBean.CREATOR.createFromParcel(parcel))
            }
            val approveProcess = parcel.readString()
            val isFinanceHandle = parcel.readInt() !=0
            val incomeUserId = parcel.readString()
            val incomeUserName = parcel.readString()
            val incomeUserHeadImage = parcel.readString()
            val incomeUserHeadColor = parcel.readString()
            val recordsSize=parcel.readInt()
            val records= mutableListOf<ReceiptDetailRecordInfo>()
            repeat(recordsSize){
                records.add(ReceiptDetailRecordInfo.CREATOR.createFromParcel(parcel))
            }
            // The values are passed by position, so their order must match the primary
            // constructor's parameter list.
            return ReceiptDetailBean(id,status,userId,username,avatar,colorFlag,workForce,
                files,remark,projectId,projectNumber,projectName,projectScope,incomeMoney,incomeType,useType,
                useName,payName,incomeTime,bank,bankAccount,bankAddress,bankNumber,updateTime,projectMoney,
                needMoney,approveId,invoiceRecord,approveProcess,isFinanceHandle,incomeUserId,incomeUserName,
                incomeUserHeadImage,incomeUserHeadColor,records
                )
        }

        /**
         * Returns an array of nulls of the requested size, as the Parcelable.Creator contract
         * expects.
         */
        override fun newArray(size: Int): Array<ReceiptDetailBean?> {
            return arrayOfNulls(size)
        }

    }

    // @JvmField makes CREATOR a plain static field on ReceiptDetailBean, which Android looks up by
    // that name to rebuild the object from a Parcel.
    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
