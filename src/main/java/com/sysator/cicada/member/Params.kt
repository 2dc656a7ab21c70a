/*
 * Parcelable options for a member selection list, passed between screens. ProjectMemberModule uses
 * type to choose which remote list is loaded, and ProjectMemberPresenter reads type and
 * canSearchAndAdd. The default type of 0 matches none of the constants below, so the module
 * rejects it with IllegalArgumentException.
 */
package com.sysator.cicada.member

import android.os.Parcelable

import com.sysator.cicada.bean.MemberBean

import kotlinx.android.parcel.Parcelize

import java.util.ArrayList

/**
 * 成员的选择列表需要不同的功能来区分.
 */
@Parcelize
data class Params(
    val projectId: String = "",
    val parentId: String = "",
    val title: String = "",
    var type: Int = 0,
    val singleChoice: Boolean = false,
    val selectedMember: ArrayList<MemberBean> = ArrayList(),
    val userCanDelete: Boolean = true,
    val showItemAll: Boolean = false,
    val showDeleteDialog: Boolean = false,
    val canSearchAndAdd: Boolean = true
) : Parcelable {

    companion object {
        //提交人
        const val TYPE_SPONSOR = 1

        //成员
        const val TYPE_MEMBER = 2

        //分享
        const val TYPE_SHARE = 3

        //@
        const val TYPE_AT = 4

        //分配
        const val TYPE_DISPATCH = 5

        //关注者
        const val TYPE_FALLOW = 6

        //案源律师
        const val TYPE_SOURCE_LAWYER = 7

        /**
         * This is the only type for which ProjectMemberPresenter.isSingleChoice returns true.
         */
        const val TYPE_SOURCE_FINANCE = 8

        /**
         * ProjectMemberModule has no branch for this type, so it throws.
         */
        const val TYPE_PROJECT_MEMBER = 9
        /**
         * ProjectMemberModule has no branch for this type either, so it throws.
         */
        const val TYPE_ASSIST_LAWYER = 10
        /**
         * Loaded through the cooperate adapter service rather than OrganizationMemberService.
         */
        const val TYPE_ADAPTED_PROJECT_EXECUTOR = 11
    }
}
