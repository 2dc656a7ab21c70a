/*
 * Holds the form data for a new customer, serialized to JSON by Gson under the snake_case names
 * given in SerializedName and made Parcelable so it can be passed between Android components.
 * writeToParcel writes every property in one fixed order, and the private Parcel constructor reads
 * them back in that same order. Creator is the entry point Android calls to rebuild an instance.
 * Lists travel as a count followed by their elements, and the nullable Ints projectScopeType and
 * showRange travel as a presence flag followed by the value. Any property that is added, removed
 * or reordered must be changed on both sides at once.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.customer.search_organization_info.OrganizationSearchBean

/**
 * Every constructor parameter has a default, so Gson and callers can build an instance with no
 * arguments; customType starts as TYPE_ORGANIZATION, type starts at 2, and most text fields start
 * as empty strings rather than null.
 */
data class CreateCustomerBean(
    var id: String? = null,
    var name: String? = null,
    var source: String? = null,
    @SerializedName("status_id") var statusId: String? = null,
    var remark: String? = null,
    var type: Int = 2,
    @SerializedName("contact_infos") var contactInfos: ArrayList<ContactsInfoBean> = arrayListOf(),
    @SerializedName("label_ids") var labelIds: ArrayList<String> = arrayListOf(),
    @SerializedName("principal_ids") var principalIds: ArrayList<String> = arrayListOf(),
    @SerializedName("participant_ids") var participantIds: ArrayList<String> = arrayListOf(),
    @SerializedName("project_scope") var projectScope: String? = null,
    var projectScopeType: Int? = 0,
    @SerializedName("project_category") var projectCategory: String?= null,
    @SerializedName("trial_stage_id") var trialStage: String?= null,
    @SerializedName("source_role") var sourceRole: String?= null,
    var sourceRoleName: String? = null,
    @SerializedName("customer_max_category")
    var customType: String? = TYPE_ORGANIZATION,
    var organizationId: String? = "",
    var registerAddress: String? = "",
    var registerCapital: String? = "",
    var registerLegal: String? = "",
    var registerPhone: String? = "",
    var registerScope: String? = "",
    var registerSocialCode: String? = "",
    var email: String? = "",
    @SerializedName("person_id_card")
    var personIDCard: String? = "",
    @SerializedName("person_address")
    var personAddress: String? = "",
    var organizationSearchBean: OrganizationSearchBean? = OrganizationSearchBean(),
    @SerializedName("show_range") var showRange: Int? = 1
): Parcelable {

    // TYPE_ORGANIZATION and TYPE_PERSON are the values held in customType, which Gson writes under
    // the name customer_max_category.
    companion object {
        const val TYPE_ORGANIZATION = "1"
        const val TYPE_PERSON = "2"

        /**
         * JvmField exposes CREATOR as a static field, which is where the Android Parcelable
         * mechanism looks for a class's creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CreateCustomerBean> = Creator()
    }

    // Arguments are read strictly in the order writeToParcel wrote them, and Kotlin evaluates
    // constructor arguments left to right, which is what keeps every read aligned with its write.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        arrayListOf<ContactsInfoBean>().apply {
            // The range end is read from the parcel once, before the loop starts, so a written
            // count of 3 reads exactly three entries and a count of 0 yields an empty list.
            for (index in 0 until parcel.readInt()) {
                val readParcelable =
                    parcel.readParcelable<ContactsInfoBean>(CreateCustomerBean::class.java.classLoader)
                // A null entry that is read back is skipped rather than added, so the list can
                // come out shorter than the written count while every entry is still consumed from
                // the parcel.
                readParcelable?.let { add(it) }
            }
        },
        arrayListOf<String>().apply {
            for (index in 0 until parcel.readInt()) {
                // This uses the same count-then-strings layout as the contact list; null strings
                // are dropped from the result.
                parcel.readString()?.let { add(it) }
            }
        },
        arrayListOf<String>().apply {
            for (index in 0 until parcel.readInt()) {
                parcel.readString()?.let { add(it) }
            }
        },
        arrayListOf<String>().apply {
            for (index in 0 until parcel.readInt()) {
                parcel.readString()?.let { add(it) }
            }
        },
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(CreateCustomerBean::class.java.classLoader),
        if (parcel.readInt() != 0) parcel.readInt() else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(source)
        parcel.writeString(statusId)
        parcel.writeString(remark)
        parcel.writeInt(type)
        parcel.writeInt(contactInfos.size)
        for (contactInfo in contactInfos) {
            parcel.writeParcelable(contactInfo, flags)
        }
        parcel.writeInt(labelIds.size)
        for (labelId in labelIds) {
            parcel.writeString(labelId)
        }
        parcel.writeInt(principalIds.size)
        for (principalId in principalIds) {
            parcel.writeString(principalId)
        }
        parcel.writeInt(participantIds.size)
        for (participantId in participantIds) {
            parcel.writeString(participantId)
        }
        parcel.writeString(projectScope)
        // Writes a 1 followed by the value, or only a 0. For example, 3 becomes 1,3 and null
        // becomes 0, and the reader turns a 0 flag back into null without reading a second int.
        if (projectScopeType != null) {
            parcel.writeInt(1)
            parcel.writeInt(projectScopeType!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(projectCategory)
        parcel.writeString(trialStage)
        parcel.writeString(sourceRole)
        parcel.writeString(sourceRoleName)
        parcel.writeString(customType)
        parcel.writeString(organizationId)
        parcel.writeString(registerAddress)
        parcel.writeString(registerCapital)
        parcel.writeString(registerLegal)
        parcel.writeString(registerPhone)
        parcel.writeString(registerScope)
        parcel.writeString(registerSocialCode)
        parcel.writeString(email)
        parcel.writeString(personIDCard)
        parcel.writeString(personAddress)
        // writeParcelable records the nested bean's class name before its contents, so reading it
        // back depends on the class loader passed in the constructor.
        parcel.writeParcelable(organizationSearchBean, flags)
        if (showRange != null) {
            parcel.writeInt(1)
            parcel.writeInt(showRange!!)
        } else {
            parcel.writeInt(0)
        }
    }

    // Returns 0, meaning no file descriptors are flagged among the contents.
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CreateCustomerBean> {
        override fun createFromParcel(parcel: Parcel): CreateCustomerBean {
            return CreateCustomerBean(parcel)
        }

        /**
         * Gives an all-null array of the requested size for the caller to fill.
         */
        override fun newArray(size: Int): Array<CreateCustomerBean?> {
            return arrayOfNulls(size)
        }
    }
}
