/*
 * Holds one step of an approval's processing history as parsed by Gson, and derives the acting
 * member and a status label from the raw fields. Every value is a constructor parameter, so
 * data-class equality compares all of them, including users and fileList.
 */
package com.sysator.cicada.tools.approval

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.tools.approval.finance.FinanceFileBean

//状态 1处理中 2已通过 3已驳回
data class ApprovalRecordBean(val id: String,
                              @SerializedName("approve_user")
                              val approveUser: ApproveUserBean? = null,
                              @SerializedName("handle")
                              val state: String,
                              @SerializedName("type")
                              val processType: Int,
                              @SerializedName("remark")
                              val description: String? = null,
                              @SerializedName("users")
                              val users: List<MemberBean>? = null,
                              @SerializedName("date")
                              val time: String? = null,
                              @SerializedName("user_id")
                              private val userId: String,
                              @SerializedName("user_name")
                              private val username: String,
                              @SerializedName("file_list")
                              val fileList: ArrayList<FinanceFileBean> = ArrayList(),
                              @SerializedName("head_image")
                              private val avatar: String,
                              @SerializedName("head_color")
                              private val colorFlag: Int = 5) {


    /**
     * Computed on each access, so each read returns a new MemberBean built from the private user
     * fields.
     */
    val member: MemberBean
        get() = MemberBean(userId,
                username,
                avatarPicUrl = avatar,
                colorFlag = colorFlag)

    /**
     * processType 0 is always the submission step, whatever state holds.
     */
    val processStateName: String get() {//处理状态
        var name: String
        if (processType==0){
            name="发起审批"
        }else{
            // When the approver's userId is the string "-1" and processType is 1, the label is
            // 无需审批 regardless of state. A null approveUser makes the comparison false.
            if (approveUser?.userId=="-1"&&processType==1){
                name="无需审批"
            }else{
                // state is compared as the strings "1", "2" and "3", not as numbers. For example,
                // processType 1 with state "2" gives 已通过, and processType 2 gives 待处理 with any
                // state. Other combinations, such as processType 1 with state "4" or processType
                // 3, yield an empty string.
                name = if (processType == 1 && state == "1") {
                    "处理中"
                } else if (processType == 1 && state == "2") {
                    "已通过"
                } else if (processType == 1 && state == "3") {
                    "已驳回"
                } else if (processType == 2) {
                    "待处理"
                } else {
                    ""
                }
            }

        }


        return name
    }

}
