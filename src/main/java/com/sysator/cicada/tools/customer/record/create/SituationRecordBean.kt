/*
 * Holds the fields of a situation record, named by SerializedName for JSON, and lets it pass
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the same seven fields in the same order, with recordWay preceded by a presence flag.
 */
package com.sysator.cicada.tools.customer.record.create

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SituationRecordBean(
    /**
     * 客户ID
     */
    @SerializedName("customer_id")
    var customerId: String? = null,
    /**
     * 文本内容
     */
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("record_way")
    var recordWay: Int? = null,
    @SerializedName("contact_id")
    var contactId: String? = null,
    @SerializedName("contact_name")
    var contactName: String? = null,
    @SerializedName("contact_phone")
    var contactPhone: String? = null,
    @SerializedName("next_record_time")
    var nextRecordTime: String? = null
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(customerId)
            writeString(content)
            // A leading flag marks whether recordWay is present
            val way = recordWay
            if (way != null) {
                // A present value takes two ints, so recordWay 3 writes 1 then 3; a null writes
                // only 0, which the reader maps back to null.
                writeInt(1)
                writeInt(way)
            } else {
                writeInt(0)
            }
            writeString(contactId)
            writeString(contactName)
            writeString(contactPhone)
            writeString(nextRecordTime)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds it. Its reads mirror writeToParcel field
     * for field, and changing one side alone shifts every later field.
     */
    companion object CREATOR : Parcelable.Creator<SituationRecordBean> {
        override fun createFromParcel(parcel: Parcel): SituationRecordBean {
            return SituationRecordBean(
                customerId = parcel.readString(),
                content = parcel.readString(),
                recordWay = if (parcel.readInt() != 0) parcel.readInt() else null,
                contactId = parcel.readString(),
                contactName = parcel.readString(),
                contactPhone = parcel.readString(),
                nextRecordTime = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SituationRecordBean?> {
            return arrayOfNulls(size)
        }
    }
}
