/*
 * Lets the user pick three groups of project members: sponsor, case-source and assisting lawyers.
 * Each group has its own list, shown in a TagLayout and edited through a SelectMemberDialog. In
 * initView, each title click opens the picker for its list and each tag delete removes one entry;
 * both paths then call updateData on the matching tag and handleTagVisible, which hides empty
 * groups. In edit mode the lists are seeded from the ProjectDetailInfo argument and changes pass
 * doNotHaveEditMemberAccess first; otherwise the sponsor list starts with the session user.
 */
package com.sysator.cicada.cooperate.activity.create

import android.os.Bundle
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.createcustomer.MemberTagAdapter
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.selectmember.SelectMemberDialog
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.getKeyString
import com.sysator.cicada.singleClick
import com.sysator.cicada.member.Params
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TagLayout.TagLayout
import kotlinx.android.synthetic.main.fragment_cooperate_project_member.*

class ProjectMemberFragment : BaseFragment() {

    // Request codes passed to SelectMemberDialog.newInstance, one per member group, so each picker
    // is tagged with the group it edits.
    companion object {
        const val REQUEST_SELECT_SPONSOR = 1
        const val REQUEST_SELECT_SOURCE = 2
        const val REQUEST_SELECT_MEMBER = 3

        /**
         * The keys mode_edit and project_detail written here are the ones read back by editMode
         * and initView; with the defaults, mode_edit is false and project_detail holds null, so
         * initView takes the new-project branch.
         */
        fun newInstance(
            isEdit: Boolean = false,
            projectInfo: ProjectDetailInfo? = null
        ): ProjectMemberFragment {
            val bundle = Bundle()
            bundle.putBoolean("mode_edit", isEdit)
            bundle.putParcelable("project_detail", projectInfo)
            return ProjectMemberFragment().apply {
                arguments = bundle
            }
        }
    }

    // Backing lists for the three groups; every edit below mutates these instances in place rather
    // than replacing them.
    private val selectChargeLawyer = ArrayList<MemberBean>()
    private val selectSourceLawyer = ArrayList<MemberBean>()
    private val selectMemberLawyer = ArrayList<MemberBean>()
    // Read once on first use; a missing arguments bundle counts as not editing.
    private val editMode by lazy {
        arguments?.getBoolean("mode_edit") ?: false
    }

    // These return the backing lists themselves, not copies, so a caller sees every later edit
    // made in this fragment.
    val chargeLawyer: ArrayList<MemberBean>
        get() = selectChargeLawyer
    val sourceLawyer: ArrayList<MemberBean>
        get() = selectSourceLawyer
    val memberLawyer: ArrayList<MemberBean>
        get() = selectMemberLawyer

    override fun getLayoutId(): Int {
        return R.layout.fragment_cooperate_project_member
    }

    override fun initView() {
        tvSponsorTitle.text = getKeyString(
            getString(R.string.fragment_project_more_sponsor_flag), false
        )
        // Opening is blocked in edit mode when the user lacks EDIT_USER access. The current
        // selection is passed in, and on a result the list is cleared and refilled, so a null
        // result leaves the sponsor group empty.
        tvSponsorTitle.singleClick {
            if (doNotHaveEditMemberAccess()) return@singleClick
            val dialog = SelectMemberDialog.newInstance(
                REQUEST_SELECT_SPONSOR, Params(
                    title = "选择项目主办",
                    type = 1,
                    selectedMember = selectChargeLawyer,
                )
            )
            dialog.setResultListener { members, _ ->
                selectChargeLawyer.clear()
                if (members != null) {
                    selectChargeLawyer.addAll(members)
                }
                tagSponsor.updateData()
                handleTagVisible()
            }
            // When fragmentManager is null the dialog is simply not shown.
            fragmentManager?.let { dialog.show(it, SelectMemberDialog::class.java.simpleName) }
        }
        // The adapter is given the same list that the clicks and result listener change, and
        // updateData is called after each change.
        tagSponsor.setAdapter(MemberTagAdapter(selectChargeLawyer).apply {
            // In edit mode removal waits on the access check; outside it the check would return
            // false anyway, so both branches remove the tapped entry and refresh the tags.
            setOnItemDeleteListener { _, position ->
                if (editMode) {
                    if (doNotHaveEditMemberAccess()) return@setOnItemDeleteListener
                    selectChargeLawyer.removeAt(position)
                    tagSponsor.updateData()
                } else {
                    selectChargeLawyer.removeAt(position)
                    tagSponsor.updateData()
                }
                handleTagVisible()
            }
        })
        // Same flow as the sponsor title, for the case-source group with its own request code and
        // picker type.
        tvSourceTitle.singleClick {
            if (doNotHaveEditMemberAccess()) return@singleClick
            val dialog = SelectMemberDialog.newInstance(
                REQUEST_SELECT_SOURCE, Params(
                    title = "选择案源律师",
                    type = 7,
                    selectedMember = selectSourceLawyer,
                )
            )
            dialog.setResultListener { members, _ ->
                selectSourceLawyer.clear()
                if (members != null) {
                    selectSourceLawyer.addAll(members)
                }
                tagSource.updateData()
                handleTagVisible()
            }
            fragmentManager?.let { dialog.show(it, SelectMemberDialog::class.java.simpleName) }
        }
        tagSource.setAdapter(MemberTagAdapter(selectSourceLawyer).apply {
            // The check only blocks in edit mode, so outside edit mode removal always goes
            // through.
            setOnItemDeleteListener { _, position ->
                if (doNotHaveEditMemberAccess()) return@setOnItemDeleteListener
                selectSourceLawyer.removeAt(position)
                tagSource.updateData()
                handleTagVisible()
            }
        })
        // Same flow again for the assisting-member group.
        tvMemberTitle.singleClick {
            if (doNotHaveEditMemberAccess()) return@singleClick
            val dialog = SelectMemberDialog.newInstance(
                REQUEST_SELECT_MEMBER, Params(
                    title = "选择项目协办",
                    type = 10,
                    selectedMember = selectMemberLawyer,
                )
            )
            dialog.setResultListener { members, _ ->
                selectMemberLawyer.clear()
                if (members != null) {
                    selectMemberLawyer.addAll(members)
                }
                tagMember.updateData()
                handleTagVisible()
            }
            fragmentManager?.let { dialog.show(it, SelectMemberDialog::class.java.simpleName) }
        }
        tagMember.setAdapter(MemberTagAdapter(selectMemberLawyer).apply {
            setOnItemDeleteListener { _, position ->
                if (doNotHaveEditMemberAccess()) return@setOnItemDeleteListener
                selectMemberLawyer.removeAt(position)
                tagMember.updateData()
                handleTagVisible()
            }
        })
        // Runs before any seeding, so all three tags start hidden until the branch below fills a
        // list.
        handleTagVisible()
        // Reads the argument directly instead of through editMode; both read the same bundle
        // value.
        if (arguments?.getBoolean("mode_edit") == true) {
            val detailInfo = arguments?.getParcelable<ProjectDetailInfo>("project_detail")
            // Each lawyer from the detail becomes a MemberBean: a null userId, name or headImage
            // becomes an empty string, while phone is passed through as is. A group whose list is
            // null stays empty.
            detailInfo?.lesserLawyers?.let { it1 ->
                selectMemberLawyer.addAll(it1.map {
                    MemberBean(it.userId ?: "", it.name ?: "", it.headImage ?: "", it.phone)
                })
            }
            detailInfo?.primaryLawyers?.let { it1 ->
                selectChargeLawyer.addAll(it1.map {
                    MemberBean(it.userId ?: "", it.name ?: "", it.headImage ?: "", it.phone)
                })
            }
            detailInfo?.pioneerLawyers?.let { it1 ->
                selectSourceLawyer.addAll(it1.map {
                    MemberBean(it.userId ?: "", it.name ?: "", it.headImage ?: "", it.phone)
                })
            }
            // The lists were filled without going through any listener, so all three tags are
            // refreshed and visibility recomputed here.
            tagSponsor.updateData()
            tagSource.updateData()
            tagMember.updateData()
            handleTagVisible()
        } else {
            // A new project starts with the current user as sponsor
            val chargeBean = MemberBean()
            // The sponsor bean takes id, username, phone, avatar and colorFlag from the session;
            // the source and member groups stay empty.
            val sessionProvider = SessionProvider.get()
            chargeBean.id = sessionProvider.userId
            chargeBean.username = sessionProvider.userName
            chargeBean.phone = sessionProvider.phoneNumber
            chargeBean.avatar = sessionProvider.avatar
            chargeBean.colorFlag = sessionProvider.colorFlag
            selectChargeLawyer.add(
                chargeBean
            )
            tagSponsor.updateData()
            handleTagVisible()
        }
    }

    // Returns true, after a toast, only when editing and ProjectDetailActivity.hasAccess denies
    // EDIT_USER; in create mode it always returns false. Every open and delete path returns early
    // on true.
    private fun doNotHaveEditMemberAccess(): Boolean {
        if (editMode) {
            if (!ProjectDetailActivity.hasAccess(ProjectOperateAccess.EDIT_USER.name)) {
                ToastUtils.showToast("你没有编辑项目成员的权限")
                return true
            }
        }
        return false
    }

    // An empty group gets GONE rather than INVISIBLE, so it takes no space; for example, removing
    // the last source lawyer hides tagSource.
    private fun handleTagVisible() {
        tagSponsor.visibility = if (selectChargeLawyer.isNotEmpty()) View.VISIBLE else View.GONE
        tagSource.visibility = if (selectSourceLawyer.isNotEmpty()) View.VISIBLE else View.GONE
        tagMember.visibility = if (selectMemberLawyer.isNotEmpty()) View.VISIBLE else View.GONE
    }
}
