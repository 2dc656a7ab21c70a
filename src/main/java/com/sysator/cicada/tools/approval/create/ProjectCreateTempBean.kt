/*
 * Holds a project-creation approval draft, with Gson names on most fields for the JSON form, and
 * copies itself through an Android Parcel. writeToParcel and Creator.createFromParcel share one
 * fixed field order, and the two must be changed together. Lists go out as a count followed by
 * their elements, and the nullable caseNumberInfo goes out behind a 0/1 flag. The fields inherited
 * from Approval come after the constructor fields in both directions. The companion CREATOR is
 * what Android uses to rebuild the object.
 */
package com.sysator.cicada.tools.approval.create

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.http.SerializationIgnore
import com.sysator.cicada.lawcase.create.project.CustomFieldBean
import com.sysator.cicada.lawcase.create.project.CustomerInformationsBean

/**
 * 审批草稿
 */
data class ProjectCreateTempBean(
        //项目名称
        @SerializedName("name")
        var projectName: String? = null,
        @SerializedName("project_reason")
        var projectReason: String? = null,

        //可见范围
        @SerializedName("show_range")
        var visibleRange: String? = "2",

        /**
         * 立案人 id集合
         */
        @SerializedName("main_member")
        var mainMemberList: ArrayList<String> = ArrayList(),

        @SerializedName("pro_members")
        var proMembersList: ArrayList<String> = ArrayList(),

        //案源律师 id
        @SerializedName("case_lawyer")
        var sourceLawyerList: ArrayList<String> = ArrayList(),

        //项目类型
        @SerializedName("project_category")
        var projectCategory: String? = null,
        @SerializedName("trial_stage_id")
        var trailStageId: String? = null,
        //项目角色 id
        @SerializedName("source_role")
        var roleId: String? = null,
        @SerializedName("project_scope")
        var projectScope: String? = null,
        //律师邮箱
        var email: String? =null,
        //通讯地址
        var address: String? =null,
        //服务开始时间
        @SerializedName("contract_date")
        var startTime: String? = null,

        //条线结束时间
        @SerializedName("expired_date")
        var endTime: String? = null,

        //服务类型
        @SerializedName("server_range")
        var serviceRange: String? = null,
        @SerializedName("case_number_info")
        var caseNumberInfo: CaseNumberInfo? = null,
        //紧急程度
        @SerializedName("priority_level")
        var priority: String? = null,

        @SerializedName("label_ids")
        var group: ArrayList<String> = ArrayList(),
        @SerializedName("org_list")
        var teams: ArrayList<String> = ArrayList(),
        //文件列表
        @SerializedName("file_list")
        var fileList: ArrayList<String> = ArrayList(),
        val files: ArrayList<FileBean> = ArrayList(),
        @SerializedName("customer_infos")
        var customerInfos: CustomerInformationsBean = CustomerInformationsBean(),

        @SerializedName("opposite_infos")
        var oppositeInfos: ArrayList<String> = ArrayList(),
        @SerializedName("custom_infos")
        var customInfos: ArrayList<CustomFieldBean> = ArrayList(),
        @SerializedName("underlying_asset")
        var subjectMatter: String? = null,

        var description: String = "",

        //(冲突审查)单据id
        @SerializedName("report_id")
        var conflictInfoId: String? = null,
        @SerializedName("project_scope_name")
        var projectScopeName: String? = null,
        @SerializedName("project_category_name")
        var projectCategoryName: String?=null,

        @SerializationIgnore
        var searchConditions: ArrayList<SearchCondition> = ArrayList(),

        var projectRoles: ArrayList<String> = ArrayList()
) : Approval(), Parcelable {
    // Returns 0, so the parcel is reported as holding no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Each write here must have a matching read at the same position in createFromParcel. Adding,
    // removing or reordering a field on one side only shifts every later read and corrupts the
    // rebuilt object.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(projectName)
        parcel.writeString(projectReason)
        parcel.writeString(visibleRange)
        // Each list is written as its size and then each element. For example, mainMemberList
        // ["a","b"] becomes writeInt(2), writeString("a"), writeString("b"). An empty list writes
        // only 0.
        parcel.writeInt(mainMemberList.size)
        mainMemberList.forEach { parcel.writeString(it) }
        parcel.writeInt(proMembersList.size)
        proMembersList.forEach { parcel.writeString(it) }
        parcel.writeInt(sourceLawyerList.size)
        sourceLawyerList.forEach { parcel.writeString(it) }
        parcel.writeString(projectCategory)
        parcel.writeString(trailStageId)
        parcel.writeString(roleId)
        parcel.writeString(projectScope)
        parcel.writeString(email)
        parcel.writeString(address)
        parcel.writeString(startTime)
        parcel.writeString(endTime)
        parcel.writeString(serviceRange)
        // The flag 1 means a CaseNumberInfo body follows and 0 means nothing follows. The reader
        // checks this int before it calls CaseNumberInfo.CREATOR.
        if (caseNumberInfo != null) {
            parcel.writeInt(1)
            caseNumberInfo!!.writeToParcel(parcel, 0)
        } else parcel.writeInt(0)
        parcel.writeString(priority)
        parcel.writeInt(group.size)
        group.forEach { parcel.writeString(it) }
        parcel.writeInt(teams.size)
        teams.forEach { parcel.writeString(it) }
        parcel.writeInt(fileList.size)
        fileList.forEach { parcel.writeString(it) }
        parcel.writeInt(files.size)
        // FileBean writes itself with no class tag, so the reader must call FileBean.CREATOR
        // directly for each of the counted items.
        files.forEach { it.writeToParcel(parcel, 0) }
        // customerInfos is non-null, so it is written with no presence flag, and the reader always
        // rebuilds one.
        customerInfos.writeToParcel(parcel, 0)
        parcel.writeInt(oppositeInfos.size)
        oppositeInfos.forEach { parcel.writeString(it) }
        parcel.writeInt(customInfos.size)
        customInfos.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(subjectMatter)
        parcel.writeString(description)
        parcel.writeString(conflictInfoId)
        parcel.writeString(projectScopeName)
        parcel.writeString(projectCategoryName)
        parcel.writeInt(searchConditions.size)
        // writeParcelable stores the class name before the object, unlike the files and
        // customInfos entries. For this reason the reader uses readParcelable with a class loader
        // here.
        searchConditions.forEach { parcel.writeParcelable(it, flags) }
        parcel.writeInt(projectRoles.size)
        projectRoles.forEach { parcel.writeString(it) }
        // The approval fields inherited from Approval come last.
        parcel.writeInt(operation)
        parcel.writeString(processId)
        parcel.writeString(remark)
        parcel.writeString(reason)
        parcel.writeString(approvalName)

    }

    // Rebuilds a draft by reading each value back in exactly the order writeToParcel wrote it.
    class Creator : Parcelable.Creator<ProjectCreateTempBean> {
        override fun createFromParcel(`in`: Parcel): ProjectCreateTempBean {

            val projectName = `in`.readString()
            val projectReason = `in`.readString()
            val visibleRange = `in`.readString()
            val mainMemberList = ArrayList<String>()
            // The range end readInt() is evaluated once, before the loop starts. The size is
            // therefore consumed first, and then that many strings are read.
            for (i in 0 until `in`.readInt()) mainMemberList.add(`in`.readString())
            val proMembersList = ArrayList<String>()
            for (i in 0 until `in`.readInt()) proMembersList.add(`in`.readString())
            val sourceLawyerList = ArrayList<String>()
            for (i in 0 until `in`.readInt()) sourceLawyerList.add(`in`.readString())
            val projectCategory = `in`.readString()
            val trailStageId = `in`.readString()
            val roleId = `in`.readString()
            val projectScope = `in`.readString()
            val email = `in`.readString()
            val address = `in`.readString()
            val startTime = `in`.readString()
            val endTime = `in`.readString()
            val serviceRange = `in`.readString()
            // A flag of 0 gives null. Any other value makes CaseNumberInfo read its own body from
            // the current position.
            val caseNumberInfo = `in`.readInt().let { if (it == 0) null else CaseNumberInfo.CREATOR.createFromParcel(`in`) }
            val priority = `in`.readString()
            val group = ArrayList<String>()
            for (i in 0 until `in`.readInt()) group.add(`in`.readString())
            val teams = ArrayList<String>()
            for (i in 0 until `in`.readInt()) teams.add(`in`.readString())
            val fileList = ArrayList<String>()
            for (i in 0 until `in`.readInt()) fileList.add(`in`.readString())
            val files = ArrayList<FileBean>()
            for (i in 0 until `in`.readInt()) files.add(FileBean.CREATOR.createFromParcel(`in`))
            val customerInfos = CustomerInformationsBean.CREATOR.createFromParcel(`in`)
            val oppositeInfos = ArrayList<String>()
            for (i in 0 until `in`.readInt()) oppositeInfos.add(`in`.readString())
            val customInfos = ArrayList<CustomFieldBean>()
            for (i in 0 until `in`.readInt()) customInfos.add(CustomFieldBean.CREATOR.createFromParcel(`in`))
            val subjectMatter = `in`.readString()
            val description = `in`.readString()
            val conflictInfoId = `in`.readString()
            val projectScopeName = `in`.readString()
            val projectCategoryName = `in`.readString()
            val searchConditions = ArrayList<SearchCondition>()
            // The class loader of this class is used to resolve the SearchCondition class name
            // that writeParcelable stored.
            for (i in 0 until `in`.readInt()) searchConditions.add(`in`.readParcelable<SearchCondition>(ProjectCreateTempBean::class.java.classLoader))
            val projectRoles = ArrayList<String>()
            for (i in 0 until `in`.readInt()) projectRoles.add(`in`.readString())
            // The arguments are positional, so their order must follow the data class constructor.
            // The inherited Approval fields are not constructor parameters, so they are set
            // afterwards in apply.
            return ProjectCreateTempBean(projectName, projectReason, visibleRange, mainMemberList,
                    proMembersList, sourceLawyerList, projectCategory,
                    trailStageId, roleId, projectScope,
                    email, address, startTime, endTime, serviceRange,
                    caseNumberInfo, priority, group, teams, fileList, files,
                    customerInfos, oppositeInfos, customInfos, subjectMatter,
                    description, conflictInfoId, projectScopeName, projectCategoryName,
                    searchConditions,projectRoles).apply {
                // These five reads come last, in the order operation, processId, remark, reason,
                // approvalName, matching the tail of writeToParcel.
                operation = `in`.readInt()
                processId = `in`.readString()
                remark = `in`.readString()
                reason = `in`.readString()
                approvalName = `in`.readString()
            }
        }

        /**
         * Gives a null-filled array of the requested size, for example 3 gives [null, null, null].
         */
        override fun newArray(size: Int): Array<ProjectCreateTempBean?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectCreateTempBean> = ProjectCreateTempBean.Creator()
    }
}
