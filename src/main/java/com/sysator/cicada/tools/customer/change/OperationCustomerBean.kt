/*
 * Holds a Gson-mapped operation on customers: four string id lists, optional sign details, an
 * operation type and a status id. writeToParcel and createFromParcel must mirror each other field
 * for field. Each list goes as a size prefix followed by its strings. Then comes a 1/0 presence
 * flag and, if 1, the nested SignCustomerInfo written by its own writer. operationType and the
 * status id come last. Reordering either side shifts every later read.
 */
package com.sysator.cicada.tools.customer.change

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OperationCustomerBean(
    @SerializedName("customer_ids") val customerIds: ArrayList<String> = arrayListOf(),
    @SerializedName("participant_ids") val participantIds: ArrayList<String> = arrayListOf(),
    @SerializedName("label_ids") val labelIds: ArrayList<String> = arrayListOf(),
    @SerializedName("transfer_customer_ids") val transferCustomerIds: ArrayList<String> = arrayListOf(),
    @SerializedName("sign_customer_info") var signCustomerInfo: SignCustomerInfo? = null,
    @SerializedName("operation_type") var operationType: Int = 0,
    @SerializedName("develop_customer_status_id") var developCustomerStatusId: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<OperationCustomerBean> {
        // Entries are kept exactly as read, including null strings.
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(parcel: Parcel): OperationCustomerBean {
            // The size prefix alone decides how many strings follow; a list of three ids reads 3
            // and then three strings, while 0 reads none.
            val customerIdsListSize = parcel.readInt()
            val customerIds = arrayListOf<String?>()
            (0 until customerIdsListSize).forEach { _ ->
                customerIds.add(parcel.readString())
            }
            val partIdsListSize = parcel.readInt()
            val participantIds = arrayListOf<String?>()
            (0 until partIdsListSize).forEach { _ ->
                participantIds.add(parcel.readString())
            }
            val labelIdsListSize = parcel.readInt()
            val labelIds = arrayListOf<String?>()
            (0 until labelIdsListSize).forEach { _ ->
                labelIds.add(parcel.readString())
            }
            val transferCustomerIdsListSize = parcel.readInt()
            val transferCustomerIds = arrayListOf<String?>()
            (0 until transferCustomerIdsListSize).forEach { _ ->
                transferCustomerIds.add(parcel.readString())
            }
            // Any nonzero flag means SignCustomerInfo's fields come next in the parcel; 0 means
            // the field was null and nothing more was written for it.
            val signCustomerInfo: SignCustomerInfo? = if (parcel.readInt() != 0) {
                SignCustomerInfo.CREATOR.createFromParcel(parcel)
            } else null
            val operationType = parcel.readInt()
            val developCustomerStatusId = parcel.readString()
            return OperationCustomerBean(
                customerIds as ArrayList<String>,
                participantIds as ArrayList<String>,
                labelIds as ArrayList<String>,
                transferCustomerIds as ArrayList<String>,
                signCustomerInfo,
                operationType,
                developCustomerStatusId
            )
        }

        override fun newArray(size: Int): Array<OperationCustomerBean?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    /**
     * flag is ignored here, and the nested SignCustomerInfo is always written with 0.
     */
    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeInt(customerIds.size)
        customerIds.forEach { parcel.writeString(it) }
        parcel.writeInt(participantIds.size)
        participantIds.forEach { parcel.writeString(it) }
        parcel.writeInt(labelIds.size)
        labelIds.forEach { parcel.writeString(it) }
        parcel.writeInt(transferCustomerIds.size)
        transferCustomerIds.forEach { parcel.writeString(it) }
        // The marker written first tells createFromParcel whether to call
        // SignCustomerInfo.CREATOR; the reader relies on it to know whether nested fields follow.
        if (signCustomerInfo != null) {
            parcel.writeInt(1)
            signCustomerInfo!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeInt(operationType)
        // Parcel.writeString accepts null and readString returns it, so a null status id survives
        // the round trip.
        parcel.writeString(developCustomerStatusId)
    }
}
