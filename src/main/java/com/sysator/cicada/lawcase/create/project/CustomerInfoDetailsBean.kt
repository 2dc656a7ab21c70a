/*
 * Carries a customer's details, mapped from JSON by the Gson names, and moves them between Android
 * components as a Parcelable. With the defaults, a new instance is a person-type customer whose
 * principal list holds the current session user. writeToParcel and CREATOR.createFromParcel must
 * handle the same fields in the same order. Lists are written as a count followed by the items.
 * Nullable objects and lists are preceded by an int flag, 0 for null and 1 for present. A field
 * added to the constructor has to be added at the same position on both sides.
 */
package com.sysator.cicada.lawcase.create.project

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationDetailBeanItem
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

/**
 * Every parameter has a default, so the class can be built with no arguments. The principaIds
 * default needs a non-null session user id, or it throws. customer_max_category is also accepted
 * under the JSON key customType.
 */
data class CustomerInfoDetailsBean(
    var id: String? = null,
    var name: String = "",
    @SerializedName("contact_infos")
    var contactInfos: ArrayList<ContactsInfoBean> = arrayListOf(),
    @SerializedName("principal_ids")
    var principaIds: ArrayList<String> = arrayListOf(SessionProvider.get().userId!!),
    @SerializedName("enterprise_infos")
    var enterpriseInfos: ArrayList<OrganizationDetailBeanItem> = arrayListOf(),
    @SerializedName("customer_max_category", alternate = ["customType"])
    var customType: String? = TYPE_PERSON,
    var organizationId: String? = "",
    var organizationSearchBean: OrganizationSearchBean? = OrganizationSearchBean(),
    var source: String? = null,
    @SerializedName("status_id")
    var statusId: String? = null,
    @SerializedName("label_ids")
    var tags: ArrayList<String>? = null,
    @SerializedName("participant_ids")
    var participantIds: ArrayList<String>? = null,
    var remark: String? = null,
    var email: String? = null
) : Parcelable {
    companion object {
        /**
         * These are the values held in customType; TYPE_PERSON is the constructor default.
         */
        const val TYPE_ORGANIZATION = "1"
        const val TYPE_PERSON = "2"

        @JvmField
        val CREATOR = object : Parcelable.Creator<CustomerInfoDetailsBean> {
            override fun createFromParcel(parcel: Parcel): CustomerInfoDetailsBean {
                // Reads in exactly the order writeToParcel writes; one mismatch misaligns every
                // read after it.
                val id = parcel.readString()
                val name = parcel.readString()
                // Each list begins with its size: two contacts are read as the int 2 followed by
                // two ContactsInfoBean records.
                val contactInfos = ArrayList<ContactsInfoBean>().apply {
                    val count = parcel.readInt()
                    repeat(count) {
                        add(ContactsInfoBean.CREATOR.createFromParcel(parcel))
                    }
                }
                val principaIds = ArrayList<String>().apply {
                    val count = parcel.readInt()
                    repeat(count) {
                        // Each entry is asserted non-null, so a null string in the parcel throws.
                        add(parcel.readString()!!)
                    }
                }
                val enterpriseInfos = ArrayList<OrganizationDetailBeanItem>().apply {
                    val count = parcel.readInt()
                    repeat(count) {
                        // The CREATOR of OrganizationDetailBeanItem is fetched by reflection.
                        // getField throws if the class has no public CREATOR field, and the cast
                        // is unchecked.
                        add((OrganizationDetailBeanItem::class.java.getField("CREATOR").get(null) as android.os.Parcelable.Creator<OrganizationDetailBeanItem>).createFromParcel(parcel))
                    }
                }
                val customType = parcel.readString()
                val organizationId = parcel.readString()
                // An int flag comes before the object: 0 means null was written, and any other
                // value means a record follows.
                val organizationSearchBean =
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        OrganizationSearchBean.CREATOR.createFromParcel(parcel)
                    }
                val source = parcel.readString()
                val statusId = parcel.readString()
                // Because a flag comes before the count, null and empty stay distinct. Null is
                // written as 0, and an empty list is written as 1 followed by 0.
                val tag = if (parcel.readInt() == 0) {
                    null
                } else {
                    ArrayList<String>().apply {
                        val count = parcel.readInt()
                        repeat(count) {
                            add(parcel.readString()!!)
                        }
                    }
                }
                val participantIds = if (parcel.readInt() == 0) {
                    null
                } else {
                    ArrayList<String>().apply {
                        val count = parcel.readInt()
                        repeat(count) {
                            add(parcel.readString()!!)
                        }
                    }
                }
                val remark = parcel.readString()
                val email = parcel.readString()
                return CustomerInfoDetailsBean(
                    id = id,
                    name = name!!,
                    contactInfos = contactInfos,
                    principaIds = principaIds,
                    enterpriseInfos = enterpriseInfos,
                    customType = customType,
                    organizationId = organizationId,
                    organizationSearchBean = organizationSearchBean,
                    source = source,
                    statusId = statusId,
                    tags = tag,
                    participantIds = participantIds,
                    remark = remark,
                    email = email
                )
            }

            override fun newArray(size: Int): Array<CustomerInfoDetailsBean?> {
                return arrayOfNulls(size)
            }
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes in the order createFromParcel reads; nested beans are written with flags 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(id)
            writeString(name)
            writeInt(contactInfos.size)
            // Each contact's record follows the count directly, with no null flag, matching the
            // reader's repeat loop.
            contactInfos.forEach { it.writeToParcel(this, 0) }
            writeInt(principaIds.size)
            principaIds.forEach { writeString(it) }
            writeInt(enterpriseInfos.size)
            enterpriseInfos.forEach { it.writeToParcel(this, 0) }
            writeString(customType)
            writeString(organizationId)
            // Flag 1 tells the reader that an OrganizationSearchBean record follows.
            if (organizationSearchBean == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The !! is needed because Kotlin does not smart-cast a mutable property after the
                // null check.
                organizationSearchBean!!.writeToParcel(this, 0)
            }
            writeString(source)
            writeString(statusId)
            if (tags == null) {
                writeInt(0)
            } else {
                writeInt(1)
                // The count is written only when the flag is 1, as the reader expects.
                writeInt(tags!!.size)
                tags!!.forEach { writeString(it) }
            }
            if (participantIds == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(participantIds!!.size)
                participantIds!!.forEach { writeString(it) }
            }
            writeString(remark)
            writeString(email)
        }
    }

}
