/*
 * Holds the details of one legal case. Gson fills it from JSON, and it travels between Android
 * components as a Parcelable. writeToParcel flattens each property in a fixed order, and
 * CREATOR.createFromParcel reads the values back in that same order, passing them straight into
 * the secondary constructor, whose parameter list mirrors it. Lists are written as a count
 * followed by their items. Nullable non-string values are written as a 0/1 presence flag followed
 * by the value. Three helpers turn the member lists into lists of ids.
 */
package com.sysator.cicada.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInfoDetailsBean
import com.sysator.cicada.lawcase.group.select.GroupBean
import com.sysator.cicada.lawcase.team.TeamBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

/**
 * The empty primary constructor is the one Gson can call when it builds an instance, so the
 * property initialisers below act as defaults for any key missing from the JSON.
 */
class ProjectDetailBean() : Parcelable {
    /**
     * Only CREATOR calls this, to rebuild an instance from a parcel. The parameters must stay in
     * the order writeToParcel writes, because each argument at the call site is a parcel read
     * evaluated left to right. List arguments are stored as the same references that were passed
     * in.
     */
    constructor(
        id: String?,
        name: String?,
        projectScopeName: String?,
        projectScope: String?,
        projectCategory: String?,
        projectCategoryName: String?,
        summary: String?,
        status: Int,
        address: String?,
        contact: String?,
        email: String?,
        startTime: String?,
        endTime: String?,
        serviceRange: String?,
        trialStageId: String?,
        trialStageName: String?,
        customerName: String?,
        roleName: String?,
        roleId: String?,
        visibleRange: String?,
        priority: Int,
        money: String?,
        subjectMatter: String?,
        oppositeInfos: ArrayList<String>,
        customInfos: ArrayList<CustomFieldBean>,
        permissionInfos: ArrayList<String>,
        lawFirmId: String?,
        customNumber: String?,
        caseNumberInfo: CaseNumberInfo?,
        description: String?,
        groups: ArrayList<GroupBean>,
        is_favorite: Boolean?,
        type: Int?,
        customerInfos: ArrayList<CustomerInfoDetailsBean>,
        mainMemberList: ArrayList<MemberBean>,
        memberList: ArrayList<MemberBean>,
        sourceLawyers: ArrayList<MemberBean>,
        groupTemp: ArrayList<GroupInfo>,
        orgInfo: ArrayList<TeamBean>
    ) : this() {
        this.id = id
        this.name = name
        this.projectScopeName = projectScopeName
        this.projectScope = projectScope
        this.projectCategory = projectCategory
        this.projectCategoryName = projectCategoryName
        this.summary = summary
        this.status = status
        this.address = address
        this.contact = contact
        this.email = email
        this.startTime = startTime
        this.endTime = endTime
        this.serviceRange = serviceRange
        this.trialStageId = trialStageId
        this.trialStageName = trialStageName
        this.customerName = customerName
        this.roleName = roleName
        this.roleId = roleId
        this.visibleRange = visibleRange
        this.priority = priority
        this.money = money
        this.subjectMatter = subjectMatter
        this.oppositeInfos = oppositeInfos
        this.customInfos = customInfos
        this.permissionInfos = permissionInfos
        this.lawFirmId = lawFirmId
        this.customNumber = customNumber
        this.caseNumberInfo = caseNumberInfo
        this.description = description
        this.groups = groups
        this.is_favorite = is_favorite
        this.type = type
        this.customerInfos = customerInfos
        this.mainMemberList = mainMemberList
        this.memberList = memberList
        this.sourceLawyers = sourceLawyers
        this.groupTemp = groupTemp
        this.orgInfo = orgInfo
    }

    @SerializedName("project_id")
    var id: String? = null  //立案id
    @SerializedName("name")
    var name: String? = null   // 案件名称
    @SerializedName("project_scope_name")
    var projectScopeName: String? = null   // 适用程序名称
    @SerializedName("project_scope")
    var projectScope: String? = null   // 适用程序
    @SerializedName("project_category")
    var projectCategory: String? = null  //案件类别id
    @SerializedName("project_category_name")
    var projectCategoryName: String? = null // 案件类别名称
    @SerializedName("project_reason")
    var summary: String? = null  //案由
    var status: Int = 0   // 案件状态
    @SerializedName("address")
    var address: String? = null // 案件地址
    @SerializedName("contact_name")
    var contact: String? = null  //联系人
    @SerializedName("email")
    var email: String? = null //电子邮箱
    @SerializedName("contract_date")
    var startTime: String? = null  //签约日期
    @SerializedName("expired_date")
    var endTime: String? = null  //到期日期
    @SerializedName("server_range")
    var serviceRange: String? = null // 服务范围
    @SerializedName("trial_stage_id")
    var trialStageId: String? = null // 诉讼审判阶段id
    @SerializedName("trial_stage_name")
    var trialStageName: String? = null // 诉讼审判阶段名称
    @SerializedName("customer_name")
    var customerName: String? = null // 客户名称
    @SerializedName("source_role")
    var roleName: String? = null // 案源律师
    @SerializedName("source_role_id")
    var roleId: String? = null // 案源律师 id
    @SerializedName("show_range")
    var visibleRange: String? = null //可视化范围id
    @SerializedName("priority_level")
    var priority: Int = 0 // 优先级
    @SerializedName("contract_money")
    var money: String? = null // 合同金额
    @SerializedName("subject_matter")
    var subjectMatter: String? = null // 标的额
    @SerializedName("opposite_infos")
    var oppositeInfos: ArrayList<String> = arrayListOf() // 对方当事人
    @SerializedName("custom_infos")
    var customInfos: ArrayList<CustomFieldBean> = arrayListOf() // 自定义字段
    @SerializedName("permission_infos")
    var permissionInfos: ArrayList<String> = arrayListOf()  // 编辑权限
    @SerializedName("law_firm_id")
    var lawFirmId: String? = null  // 律所 id
    @SerializedName("case_number")
    var customNumber: String? = null   // 自定义案件编号
    @SerializedName("case_number_info")
    var caseNumberInfo: CaseNumberInfo? = null //自动编号规则
    /**
     * Gson accepts either key for this property. The empty-string default survives only when the
     * JSON has neither key.
     */
    @SerializedName(value = "project_description", alternate = ["description"])
    var description: String? = "" // 案件简介
    /**
     * The private setter means only this class's constructor or Gson's reflection can replace the
     * list. Callers can still change its contents.
     */
    var groups: ArrayList<GroupBean> = arrayListOf() // 分组
        private set
    /**
     * This is kept private and read or written only through is_favorite() and set_favorite(). A
     * null value is kept distinct from false, and writeToParcel preserves that difference.
     */
    private var is_favorite: Boolean? = false
    /**
     * A JSON object without a type key leaves this at 3, because Gson starts from the no-argument
     * constructor.
     */
    var type: Int? = 3
    @SerializedName("customer_infos")
    var customerInfos: ArrayList<CustomerInfoDetailsBean> = arrayListOf() // 客户
    @SerializedName("main_members")
    var mainMemberList: ArrayList<MemberBean> = arrayListOf() //  主办人
    @SerializedName("members")
    var memberList: ArrayList<MemberBean> = arrayListOf()  // 协办人
    @SerializedName("case_sources")
    var sourceLawyers: ArrayList<MemberBean> = arrayListOf() // 案源律师
    @SerializedName("label_info")
    var groupTemp: ArrayList<GroupInfo> = arrayListOf()  // 历史分组
        private set
    @SerializedName("org_info")
    var orgInfo: ArrayList<TeamBean> = arrayListOf()  // 团队
        private set
    fun is_favorite(): Boolean? {
        return is_favorite
    }

    fun set_favorite(favorite: Boolean?) {
        is_favorite = favorite
    }

    /**
     * Each of these three getters returns a new list of the ids from one member list, in list
     * order.
     */
    fun getMainMembersIds() = getMemberIdList(this.mainMemberList)
    fun getCaseSourcesIds() = getMemberIdList(this.sourceLawyers)
    fun getProMembersIds() = getMemberIdList(this.memberList)

    /**
     * This builds a fresh ArrayList, so changing the result never touches the source list. An
     * empty input gives an empty result, and duplicate ids are kept.
     */
    private fun getMemberIdList(list: ArrayList<MemberBean>): ArrayList<String> {
        val newList = arrayListOf<String>()
        list.forEach {
            newList.add(it.id)
        }
        return newList
    }

    /**
     * Returning 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here is the contract with createFromParcel. Adding, removing or reordering a
     * write without the matching read change would shift every later read onto the wrong value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(projectScopeName)
        dest.writeString(projectScope)
        dest.writeString(projectCategory)
        dest.writeString(projectCategoryName)
        dest.writeString(summary)
        dest.writeInt(status)
        dest.writeString(address)
        dest.writeString(contact)
        dest.writeString(email)
        dest.writeString(startTime)
        dest.writeString(endTime)
        dest.writeString(serviceRange)
        dest.writeString(trialStageId)
        dest.writeString(trialStageName)
        dest.writeString(customerName)
        dest.writeString(roleName)
        dest.writeString(roleId)
        dest.writeString(visibleRange)
        dest.writeInt(priority)
        dest.writeString(money)
        dest.writeString(subjectMatter)
        // A count followed by one writeString per item is exactly the layout Parcel.readStringList
        // consumes on the read side.
        dest.writeInt(oppositeInfos.size)
        oppositeInfos.forEach { dest.writeString(it) }
        dest.writeInt(customInfos.size)
        // Each custom field writes itself inline after the count. The reader rebuilds it through
        // CustomFieldBean.CREATOR.
        customInfos.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(permissionInfos.size)
        permissionInfos.forEach { dest.writeString(it) }
        dest.writeString(lawFirmId)
        dest.writeString(customNumber)
        dest.apply {
            // The presence flag lets the reader skip the nested object entirely. A null value
            // writes only a single 0, and the reader returns null without consuming anything more.
            if (caseNumberInfo != null) {
                writeInt(1)
                caseNumberInfo!!.writeToParcel(this, 0)
            } else {
                writeInt(0)
            }
        }
        dest.writeString(description)
        dest.writeInt(groups.size)
        groups.forEach { it.writeToParcel(dest, 0) }
        dest.apply {
            // A Boolean? needs two ints to keep all three states: true writes 1 then 1, false
            // writes 1 then 0, and null writes a single 0.
            if (is_favorite != null) {
                writeInt(1)
                writeInt(if (is_favorite!!) 1 else 0)
            } else {
                writeInt(0)
            }
        }
        dest.apply {
            // The same flag scheme as above applies here. For example, type 3 writes 1 then 3,
            // while null writes only 0.
            if (type != null) {
                writeInt(1)
                writeInt(type!!)
            } else {
                writeInt(0)
            }
        }

        // The six remaining lists each go out as a size followed by their items, in the order the
        // constructor's last six parameters expect.
        dest.writeInt(customerInfos.size)
        customerInfos.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(mainMemberList.size)
        mainMemberList.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(memberList.size)
        memberList.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(sourceLawyers.size)
        sourceLawyers.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(groupTemp.size)
        groupTemp.forEach { it.writeToParcel(dest, 0) }
        dest.writeInt(orgInfo.size)
        orgInfo.forEach { it.writeToParcel(dest, 0) }
    }

    /**
     * Naming the companion CREATOR lets the Android framework find it as the class's static
     * CREATOR field when it unparcels this type.
     */
    companion object CREATOR : Parcelable.Creator<ProjectDetailBean> {
        /**
         * Kotlin evaluates the constructor arguments left to right, so each readString or readInt
         * takes the next value in the order writeToParcel produced. Strings read back as null
         * where null was written.
         */
        override fun createFromParcel(parcel: Parcel): ProjectDetailBean {
            return ProjectDetailBean(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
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
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                arrayListOf<String>().also {
                    // readStringList fills a temporary list, first reading the count and then that
                    // many strings, and the result is then copied into the ArrayList the
                    // constructor needs.
                    it.addAll(mutableListOf<String>().apply { parcel.readStringList(this) })
                },
                arrayListOf<CustomFieldBean>().also {
                    it.addAll(mutableListOf<CustomFieldBean>().apply {
                        // The range end is computed once, so readInt consumes the count a single
                        // time. For example, a stored count of 2 leads to exactly two
                        // CustomFieldBean reads.
                        for (i in 0 until parcel.readInt()) {
                            add(CustomFieldBean.CREATOR.createFromParcel(parcel))
                        }
                    })
                },
                arrayListOf<String>().also {
                    // This mirrors the oppositeInfos read, consuming the count and strings that
                    // were written for permissionInfos.
                    it.addAll(mutableListOf<String>().apply { parcel.readStringList(this) })
                },
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0)
                    parcelCreator<CaseNumberInfo>().createFromParcel(parcel) else null,
                parcel.readString(),
                arrayListOf<GroupBean>().also {
                    // The groups count is read only after the case number flag, the optional
                    // CaseNumberInfo and the description have been consumed, matching the write
                    // order.
                    it.addAll(mutableListOf<GroupBean>().apply {
                        for (i in 0 until parcel.readInt()) {
                            add(GroupBean.CREATOR.createFromParcel(parcel))
                        }
                    })
                },
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                arrayListOf<CustomerInfoDetailsBean>().apply {
                    // Just before this, the flag-guarded reads rebuild is_favorite and type. A
                    // flag of 0 yields null without a second read; otherwise the next int becomes
                    // the value, with non-zero meaning true for the Boolean. repeat evaluates its
                    // count once and then reads that many customers.
                    repeat(parcel.readInt()) {
                        val customer = CustomerInfoDetailsBean.CREATOR.createFromParcel(parcel)
                        this.add(customer)
                    }
                },
                arrayListOf<MemberBean>().apply {
                    // This and the next two lists each read a count and then MemberBean entries,
                    // for the main members, the members and the case sources in turn.
                    repeat(parcel.readInt()) {
                        val customer = MemberBean.CREATOR.createFromParcel(parcel)
                        this.add(customer)
                    }
                },
                arrayListOf<MemberBean>().apply {
                    repeat(parcel.readInt()) {
                        val customer = MemberBean.CREATOR.createFromParcel(parcel)
                        this.add(customer)
                    }
                },
                arrayListOf<MemberBean>().apply{
                    repeat(parcel.readInt()) {
                        val customer = MemberBean.CREATOR.createFromParcel(parcel)
                        this.add(customer)
                    }
                },
                arrayListOf<GroupInfo>().apply {
                    // The historic groups come next, restored as GroupInfo items, followed by the
                    // teams, which finish the parcel.
                    repeat(parcel.readInt()) {
                        val customer = GroupInfo.CREATOR.createFromParcel(parcel)
                        this.add(customer)
                    }
                },
                arrayListOf<TeamBean>().apply{
                    repeat(parcel.readInt()) {
                        val customer = TeamBean.CREATOR.createFromParcel(parcel)
                        this.add(customer)
                    }
                }
            )
        }

        /**
         * Android uses this to size a typed array for parcelled arrays. Every slot starts as null
         * until it is filled.
         */
        override fun newArray(size: Int): Array<ProjectDetailBean?> {
            return arrayOfNulls(size)
        }
    }
}
