/*
 * Holds one customer or lead record as Gson maps it from snake_case JSON keys, and lets it pass
 * between Android components as a Parcelable. The computed properties turn the tag, principal and
 * project fields into display strings. When there is nothing to show, they fall back to "无" or an
 * empty string. writeToParcel and CREATOR.createFromParcel form a pair: the reader takes values in
 * exactly the order the writer emits them, which is also the constructor's parameter order. Any
 * field added or moved must change all three together.
 */
package com.sysator.cicada.tools.customer

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.customer.tag.CustomerTagBean

/**
 * Open to subclassing, and every parameter has a default, so callers may pass only the fields they
 * need.
 */
open class OCustomer(
    val id: String? = null,
    val name: String? = null,
    val source: String? = null,
    @SerializedName("status_id")
    val statusId: String? = null,
    @SerializedName("status_name")
    val statusName: String? = null,
    val remark: String? = null,
    val type: Int? = 2, // 1 线索 2 客户 默认 2
    @SerializedName("contact_infos")
    val contactInfos: ArrayList<ContactsInfoBean> = arrayListOf(),
    @SerializedName("label_infos")
    val labelInfos: ArrayList<CustomerTagBean> = arrayListOf(),
    //负责人集合
    @SerializedName("principal_infos")
    val principalInfos: ArrayList<MemberBean> = arrayListOf(),
    //协作人集合
    @SerializedName("participant_infos")
    val participantInfos: ArrayList<MemberBean> = arrayListOf(),
    //创建人
    @SerializedName("user_name")
    val userName: String? = null,
    //创建时间
    @SerializedName("create_time")
    val createTime: String? = null,
    // 立项范围
    @SerializedName("project_scope")
    val projectScope: String? = null,
    // 立项范围
    var projectScopeType: Int? = 0,
    @SerializedName("is_edited")
    val isEdited: Boolean? = false,
    // 当前客户立的全部项目
    @SerializedName("related_project_infos")
    val relatedProjectInfos: RelatedProjectInfo? = null,
    @SerializedName("related_project_count")
    val count: Int = 0,
    @SerializedName("project_info")
    val projectInfo: ProjectInfos? = null,
    val email: String? = null,
    @SerializedName("person_id_card")
    val personalIDCard: String? = null,
    @SerializedName("person_address")
    val personalAddress: String? = null,
    @SerializedName("update_common_customer_time")
    val updateCommonCustomerTime: String? = null
) : Parcelable {
    // Joins each label's name followed by two spaces, so labels A and B give "A  B  ". An empty
    // list makes the first takeIf return null, which ends in "无".
    val tagName: String? get() {
        return labelInfos.takeIf { it.isNotEmpty() }?.let {
            buildString {
                it.forEach {
                    append(it.name)
                    append("  ")
                }
            }
        }?.takeIf { it.isNotEmpty() } ?: "无"
    }

    // Joins the principals' usernames the same way tagName joins label names; an empty list
    // returns "无" directly.
    val chargePersonName: String? get() {
        return if (principalInfos.isEmpty()) "无"
        else buildString {
            principalInfos.forEach {
                append(it.username)
                append("  ")
            }
        }.takeIf { it.isNotEmpty() } ?: "无"
    }

    // Turns a timestamp into dotted display form: each '-' becomes '.', 'T' becomes a space, and
    // anything past 16 characters is dropped. So a 19-character "YYYY-MM-DDThh:mm:ss" becomes
    // "YYYY.MM.DD hh:mm". Each replacement swaps one character for one, so the length tested
    // before replacing still holds for substring.
    fun timeTransformation(time: String?): String {
        time?.run {
            return if (length > 16) this.replace("-", ".")
                .replace("T", " ")
                .substring(0, 16)
            else this.replace("-", ".")
                .replace("T", " ")
        }
        // Reached only when time is null.
        return ""
    }

    // Empty when projectInfo or its scope name is null.
    val projectTypeName: String get() =
        projectInfo?.projectScopeName ?: ""

    // Returns 0, meaning no special contents flags.
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(source)
        parcel.writeString(statusId)
        parcel.writeString(statusName)
        parcel.writeString(remark)
        // Each nullable scalar is written as a 1/0 presence flag, and its value follows only when
        // the flag is 1. createFromParcel reads the flag first to know whether a value follows.
        type?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // Each list is written as its size followed by its elements, so the reader knows how many
        // element reads to repeat.
        parcel.writeInt(contactInfos.size)
        contactInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(labelInfos.size)
        labelInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(principalInfos.size)
        principalInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(participantInfos.size)
        participantInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeString(userName)
        parcel.writeString(createTime)
        parcel.writeString(projectScope)

        projectScopeType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        isEdited?.let {
            parcel.writeInt(1)
            // The Boolean is stored as an int after its presence flag: 1 for true, 0 for false.
            parcel.writeInt(if (it) 1 else 0)
        } ?: parcel.writeInt(0)
        relatedProjectInfos?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        // count is non-null, so it is written bare, without a presence flag.
        parcel.writeInt(count)
        projectInfo?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)
        parcel.writeString(email)
        parcel.writeString(personalIDCard)
        parcel.writeString(personalAddress)
        parcel.writeString(updateCommonCustomerTime)
    }

    companion object CREATOR : Parcelable.Creator<OCustomer> {
        /**
         * The arguments are positional and must follow both the constructor order and the write
         * order above.
         */
        override fun createFromParcel(parcel: Parcel) = OCustomer(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                // Read only when the preceding flag was nonzero. Otherwise type becomes null, not
                // the default 2.
                parcel.readInt()
            } else null,
            arrayListOf<ContactsInfoBean>().apply {
                // The size read here sets how many elements follow; zero gives an empty list.
                repeat(parcel.readInt()) {
                    add(ContactsInfoBean.createFromParcel(parcel))
                }
            },
            arrayListOf<CustomerTagBean>().apply {
                repeat(parcel.readInt()) {
                    add(CustomerTagBean.createFromParcel(parcel))
                }
            },
            arrayListOf<MemberBean>().apply {
                repeat(parcel.readInt()) {
                    add(MemberBean.CREATOR.createFromParcel(parcel))
                }
            },
            arrayListOf<MemberBean>().apply {
                repeat(parcel.readInt()) {
                    add(MemberBean.CREATOR.createFromParcel(parcel))
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else null,
            if (parcel.readInt() != 0) {
                // Turns the stored int back into a Boolean, with any nonzero value meaning true.
                parcel.readInt() != 0
            } else null,
            if (parcel.readInt() != 0) {
                RelatedProjectInfo.CREATOR.createFromParcel(parcel)
            } else null,
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                ProjectInfos.CREATOR.createFromParcel(parcel)
            } else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Returns an array of nulls for the framework to fill.
         */
        override fun newArray(size: Int): Array<OCustomer?> {
            return arrayOfNulls(size)
        }
    }
}
