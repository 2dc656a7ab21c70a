/*
 * Groups one response's member lists: all members, main members and source lawyers; a list stays
 * null if its key is missing.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

class MoreProBean {
    @SerializedName("members")
    var memberList: ArrayList<MemberBean>? = null;//全部成员

    @SerializedName("main_members")
    var mainMemberList: ArrayList<MemberBean>? = null;//主办人员

    @SerializedName("case_sources")
    var sourceLawyers: java.util.ArrayList<MemberBean>? = null //来源律师

}
