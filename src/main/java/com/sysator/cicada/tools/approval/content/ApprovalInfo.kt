/*
 * Holds one approval's project details, mapped from the server's snake_case keys through
 * @SerializedName, and carries them between Android components as a Parcelable. The private Parcel
 * constructor rebuilds an instance by reading values in exactly the order writeToParcel writes
 * them, and both must follow the primary constructor's parameter order. Nullable nested values are
 * preceded by a 1/0 presence flag, and each list by its element count. Two helpers derive values
 * from the data: a conflict check and a conversion of organisation ids into TeamBean objects.
 */
package com.sysator.cicada.tools.approval.content

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.http.SerializationIgnore
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.team.TeamBean

/**
 * Every parameter has a default, so an instance can be built from any subset of values. Lists
 * default to empty ArrayLists, and writeToParcel iterates them without null checks.
 */
class ApprovalInfo(
    // 事项id
    @SerializedName(value = "event") var eventId: String? = "",
    // 备注
    @SerializedName(value = "event_remark")
    val remark: String? = "",
    // 原因
    val reason: String? = "",
    // 利冲
    @SerializedName(value = "conflict_info") var conflictBean: ConflictBean? = null,
    // 基础信息
    @SerializedName(value = "project_id") var id: String? = null,
    @SerializedName(value = "name") var name: String? = null,

    @SerializedName(value = "project_number") var number: String? = null,
    @SerializedName(value = "project_scope") var projectScope: String? = null,
    @SerializedName(value = "project_scope_id") var projectScopeId: String? = null,
    @SerializedName(value = "project_category") var projectCategory: String? = null,
    @SerializedName(value = "project_category_name") var projectCategoryName: String? = null,
    @SerializedName(value = "trial_stage_name") var trialStageName: String? = null,
    @SerializedName(value = "trial_stage_id") var trialStageId: String? = null,
    @SerializedName(value = "project_reason") var summary: String? = null,
    var status: Int = 0,
    var projectScopeType: Int? = 0,
    // 基本信息
    @SerializedName(value = "address") var address: String? = null,
    @SerializedName(value = "contact_name") var contact: String? = null,
    @SerializedName(value = "contact_phone") var contactPhone: String? = null,
    @SerializedName(value = "email") var email: String? = null,
    @SerializedName(value = "contract_date") var startTime: String? = null,
    @SerializedName(value = "expired_date") var endTime: String? = null,
    @SerializedName(value = "server_range") var serviceRange: String? = null,
    @SerializedName(value = "customer_name")
    @SerializationIgnore
    var hostName: String? = null,
    @SerializedName(value = "customer_type")
    @SerializationIgnore
    var hostId: String = "0",
    @SerializedName(value = "source_role")
    @SerializationIgnore
    var roleId: String? = null,
    // 项目范围
    @SerializedName(value = "show_range") var visibleRange: String? = null,
    @SerializedName(value = "pro_parent_name") var mainProjectName: String? = null,
    @SerializedName(value = "project_scope_name") var projectScopeName: String? = null,
    @SerializedName(value = "priority_level") var priority: Int = 0,
    @SerializedName(value = "underlying_asset") var subjectMatter: String? = null,
    @SerializedName(value = "case_number") var customNumber: String? = null,
    @SerializedName(value = "is_co_work")
    @SerializationIgnore
    var isCoWorker: Boolean = false,
    val description: String? = "",
    // 自定义
    @SerializedName(value = "custom_infos") val customInfos: ArrayList<CustomFieldBean> = ArrayList(),
    @SerializedName(value = "label_info") val labelInfo: ArrayList<GroupBean> = ArrayList(),
    @SerializedName(value = "org_infos") val orgInfos: ArrayList<String> = ArrayList(),
    @SerializedName(value = "customer_infos") var customerInfos: ArrayList<CustomerInfoDetailsBean> = ArrayList(),
    @SerializedName(value = "opposite_infos") val oppositeIinfos: ArrayList<String> = ArrayList(),
    @SerializedName(value = "opposite_party") val oppositeParty: String? = "",
    // 律师
    @SerializedName(value = "main_member") val sponsors: ArrayList<MemberBean> = ArrayList(),
    @SerializedName(value = "pro_members") val members: ArrayList<MemberBean> = ArrayList(),
    @SerializedName(value = "case_lawyer") val sourceLawyers: ArrayList<MemberBean> = ArrayList(),
) : Parcelable {

    // Arguments are positional and must match the primary constructor's order and writeToParcel's
    // order one for one; adding a field in only one of these places shifts every later read onto
    // the wrong value. The conflict slot reads a flag first: 1 means a ConflictBean follows, and 0
    // means null with nothing more consumed.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) ConflictBean.CREATOR.createFromParcel(parcel) else null,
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
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        ArrayList<CustomFieldBean>().also {
            // Each list is read as a count followed by that many elements; a written size of 2
            // runs this loop twice, and each pass lets the element CREATOR consume one bean's
            // fields.
            repeat(parcel.readInt()) { _ ->
                it.add(CustomFieldBean.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<GroupBean>().also {
            repeat(parcel.readInt()) { _ ->
                it.add(GroupBean.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<String>().also {
            // Org ids are plain strings, read one per element with no presence flag of their own.
            repeat(parcel.readInt()) { _ ->
                (it as ArrayList<String?>).add(parcel.readString())
            }
        },
        ArrayList<CustomerInfoDetailsBean>().also {
            repeat(parcel.readInt()) { _ ->
                (it as? ArrayList<CustomerInfoDetailsBean>)?.add(
                    CustomerInfoDetailsBean.CREATOR.createFromParcel(
                        parcel
                    )
                )
            }
        },
        ArrayList<String>().also {
            repeat(parcel.readInt()) { _ ->
                (it as ArrayList<String?>).add(parcel.readString())
            }
        },
        parcel.readString(),
        ArrayList<MemberBean>().also {
            // The three member lists are read in the order sponsors, members, sourceLawyers,
            // matching the last three writes.
            repeat(parcel.readInt()) { _ ->
                it.add(MemberBean.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<MemberBean>().also {
            repeat(parcel.readInt()) { _ ->
                it.add(MemberBean.CREATOR.createFromParcel(parcel))
            }
        },
        ArrayList<MemberBean>().also {
            repeat(parcel.readInt()) { _ ->
                it.add(MemberBean.CREATOR.createFromParcel(parcel))
            }
        }
    )

    // Returns true only when a ConflictBean is present and at least one of its customer or project
    // conflict values is non-empty; a null conflictBean yields false.
    fun hasConflict(): Boolean {
        return conflictBean?.let { bean ->
            bean.customerConflict.isNotEmpty() || bean.projectConflict.isNotEmpty()
        } ?: false
    }

    fun getOrgInfosByTeam(): ArrayList<TeamBean> {
        // Builds a new list with one TeamBean per org id, passing only the id and keeping the
        // order; an empty orgInfos gives an empty list.
        return orgInfos.mapTo(arrayListOf()) { TeamBean(id = it) }
    }

    override fun describeContents(): Int {
        // Zero declares that the parcelled data contains no special objects such as file
        // descriptors.
        return 0
    }

    // Writes fields in the same order that the Parcel constructor reads them, so a change to
    // either side must be mirrored in the other.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventId)
        parcel.writeString(remark)
        parcel.writeString(reason)
        // The presence flag lets the reader recognise a null ConflictBean. With 1, the bean writes
        // its own fields inline without its class name, so the reader calls ConflictBean.CREATOR
        // directly.
        conflictBean?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(number)
        parcel.writeString(projectScope)
        parcel.writeString(projectScopeId)
        parcel.writeString(projectCategory)
        parcel.writeString(projectCategoryName)
        parcel.writeString(trialStageName)
        parcel.writeString(trialStageId)
        parcel.writeString(summary)
        parcel.writeInt(status)
        // projectScopeType is nullable, so it gets the same flag: a value of 3 is written as 1
        // then 3, and null as a lone 0.
        projectScopeType?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: kotlin.run {
            parcel.writeInt(0)
        }
        parcel.writeString(address)
        parcel.writeString(contact)
        parcel.writeString(contactPhone)
        parcel.writeString(email)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(serviceRange)
        parcel.writeString(hostName)
        // hostId is non-null, which is why the reader asserts its string with !!.
        parcel.writeString(hostId)
        parcel.writeString(roleId)
        parcel.writeString(visibleRange)
        parcel.writeString(mainProjectName)
        parcel.writeString(projectScopeName)
        parcel.writeInt(priority)
        parcel.writeString(subjectMatter)
        parcel.writeString(customNumber)
        // Booleans go out as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if (isCoWorker) 1 else 0)
        parcel.writeString(description)
        // Each list writes its size before its elements so the reader knows how many to consume;
        // an empty list writes just 0.
        parcel.writeInt(customInfos.size)
        customInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(labelInfo.size)
        labelInfo.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(orgInfos.size)
        orgInfos.forEach {
            parcel.writeString(it)
        }
        parcel.writeInt(customerInfos.size)
        customerInfos.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(oppositeIinfos.size)
        oppositeIinfos.forEach {
            parcel.writeString(it)
        }
        // oppositeParty is written between the opposite ids and the member lists, which matches
        // its read position.
        parcel.writeString(oppositeParty)
        parcel.writeInt(sponsors.size)
        sponsors.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(members.size)
        members.forEach {
            it.writeToParcel(parcel, 0)
        }
        parcel.writeInt(sourceLawyers.size)
        sourceLawyers.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    // Named CREATOR so that Android finds it as the static CREATOR field used to rebuild
    // ApprovalInfo from a Parcel; it delegates to the private constructor.
    companion object CREATOR : Parcelable.Creator<ApprovalInfo> {
        override fun createFromParcel(parcel: Parcel): ApprovalInfo {
            return ApprovalInfo(parcel)
        }

        override fun newArray(size: Int): Array<ApprovalInfo?> {
            // Returns an array of nulls of the requested length, which the framework fills with
            // rebuilt instances.
            return arrayOfNulls(size)
        }
    }
}
