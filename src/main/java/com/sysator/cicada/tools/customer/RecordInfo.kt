/*
 * Models one follow-up record for a customer, read from JSON by Gson, with the author's member
 * data, the customer's data, its contact messages and its reminder fields. Helpers turn a raw time
 * string into display form, map the numeric contact way to a label and order the messages as roots
 * followed by their replies. Parceling writes the fields in a fixed order, with a length prefix
 * for the message list and presence flags for the nested objects, and CREATOR reads them back in
 * that same order.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import java.text.SimpleDateFormat
import java.util.Locale
import org.joda.time.DateTime

data class RecordInfo(
    val id: String = "",
    @SerializedName("customer_id")
    val customerId: String = "",
    val content: String = "",
    @SerializedName("record_way")
    val recordWay: Int = 0,            // 记录方式 1–电话 2–微信 3–拜访
    @SerializedName("contact_name")
    val contactName: String = "",
    @SerializedName("contact_phone")
    val contactPhone: String = "",

    // 记录联系人信息
    @SerializedName("message_infos")
    val messageInfos: ArrayList<CustomerMessage> = ArrayList(),

    // 用户基本信息
    @SerializedName("user_info")
    val userInfo: MemberBean? = null,
    @SerializedName("create_time")
    val createTime: String = "",

    // 客户基本信息
    @SerializedName("customer_info")
    val customerInfo: CustomerInfo? = null,

    // 提醒参数
    @SerializedName("record_num")
    val recordNumber: Int = 0,
    @SerializedName("record_content")
    val recordContent: String? = null,
    @SerializedName("record_time")
    val recordTime: String? = "",
    @SerializedName(
        value = "record_next_time",
        alternate = ["next_record_time"]
    )
    val recordNextTime: String? = ""        // 下次陪访时间
) : Parcelable {

    // 将时间从字符串转化为“yyyy-MM-dd HH:mm:ss”形式
    fun timeTransformation(time: String?): String {
        // A null time gives an empty string; otherwise Joda parses the text as ISO and
        // SimpleDateFormat formats it with the device's default locale and time zone.
        if (time != null) {
            val endTime = DateTime.parse(time).toDate()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            return dateFormat.format(endTime)
        }
        return ""
    }

    val recordWayName: String get() {
        // Any unknown code, including the default 0, gives an empty label.
        return when (recordWay) {
            1 -> "电话"
            2 -> "微信"
            3 -> "拜访"
            else -> ""
        }
    }

    val sortMessageInfos: ArrayList<CustomerMessage> get() {
        val rootArray = ArrayList<CustomerMessage>()
        val childArray = ArrayList<CustomerMessage>()
        val array = ArrayList<CustomerMessage>()

        // Messages whose tid is "0" are roots and keep their original order.
        for (item in messageInfos) {
            if (item.tid == "0") {
                rootArray.add(item)
            }
        }

        // Each root is followed by the messages whose tid equals its id, so A(id 1, tid 0), B(id
        // 2, tid 1), C(id 3, tid 0) comes out as A, B, C; a message whose tid matches no root id
        // is left out.
        for (item in rootArray) {
            for (child in messageInfos) {
                if (child.tid == item.id) {
                    childArray.add(child)
                }
            }
            array.add(item)
            array.addAll(childArray)
            childArray.clear()
        }
        return array
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(customerId)
        writeString(content)
        writeInt(recordWay)
        writeString(contactName)
        writeString(contactPhone)
        // The list size goes first so the reader knows how many messages to read back.
        writeInt(messageInfos.size)
        messageInfos.forEach { it.writeToParcel(dest, 0) }
        // a leading 1/0 marks whether the nested object follows
        if (userInfo != null) {
            writeInt(1)
            userInfo.writeToParcel(dest, 0)
        } else {
            writeInt(0)
        }
        writeString(createTime)
        if (customerInfo != null) {
            writeInt(1)
            customerInfo.writeToParcel(dest, 0)
        } else {
            writeInt(0)
        }
        writeInt(recordNumber)
        writeString(recordContent)
        writeString(recordTime)
        writeString(recordNextTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordInfo> = object : Parcelable.Creator<RecordInfo> {
            override fun createFromParcel(source: Parcel): RecordInfo = RecordInfo(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readInt(),
                source.readString(),
                source.readString(),
                ArrayList<CustomerMessage>().apply {
                    // Reads the count written by writeToParcel and then that many messages, before
                    // the presence flag of the member data is read.
                    source.readInt().let { size ->
                        (0 until size).forEach { add(CustomerMessage.CREATOR.createFromParcel(source)) }
                    }
                },
                if (0 != source.readInt()) MemberBean.CREATOR.createFromParcel(source) else null,
                source.readString(),
                if (0 != source.readInt()) CustomerInfo.CREATOR.createFromParcel(source) else null,
                source.readInt(),
                source.readString(),
                source.readString(),
                source.readString()
            )

            override fun newArray(size: Int): Array<RecordInfo?> = arrayOfNulls(size)
        }
    }
}
