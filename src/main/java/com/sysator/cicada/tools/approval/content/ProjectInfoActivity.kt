/*
 * Shows a read-only detail screen for an ApprovalInfo that reaches the activity through its
 * launching Intent. The companion's open writes the object under EXTRA, and the lazy
 * projectDetailBean reads it back the first time initView touches it. initView first sets up the
 * title bar. It then picks one of three renderers by projectScopeType; each renderer calls
 * showType to switch whole groups of rows on or off before writing its text values. Finally
 * initView attaches one RecyclerView per list (customers, opposing parties, custom fields, source
 * lawyers, sponsors, members) and two TagLayouts fed by the lazy tag adapters, showing an
 * empty-state text in place of some lists.
 */
package com.sysator.cicada.tools.approval.content

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.itemdecoration.GridLayoutItemDecoration
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.lawcase.MyGroupAdapter
import com.sysator.cicada.lawcase.MyTeamTagAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.content.adapters.CustomFieldsAdapter
import com.sysator.cicada.tools.approval.content.adapters.CustomerInfoAdapter
import com.sysator.cicada.tools.approval.content.adapters.MemberAdapter
import com.sysator.cicada.tools.approval.content.adapters.OtherPartyAdapter
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.view.TagLayout.TagLayout
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 项目详情
 */

class ProjectInfoActivity : BaseActivity() {

    /**
     * Layout id kept in a field and handed out unchanged by getContentViewLayoutId below.
     */
    private val contentViewLayoutId = R.layout.activity_project_info
    /**
     * Read lazily from the Intent on first access, under the same EXTRA key that open writes.
     * getParcelableExtra yields null when the key is absent.
     */
    val projectDetailBean by lazy { intent.getParcelableExtra<ApprovalInfo>(EXTRA) }
    /**
     * Both tag adapters are lazy and filled once when created, so each is built only where
     * initView first hands it to a TagLayout. tagAdapter is referenced only in the non-empty
     * labelInfo branch, so an empty label list never creates it.
     */
    private val tagTeamAdapter by lazy { MyTeamTagAdapter(this).apply { set(projectDetailBean.getOrgInfosByTeam()) } }
    private val tagAdapter by lazy { MyGroupAdapter(this).apply { set(projectDetailBean.labelInfo) } }

    override fun getContentViewLayoutId(): Int = contentViewLayoutId

    override fun initView() {
        // Left title-bar action shows the back icon and leaves the screen through onBackPressed.
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(
                0,
                14,
                R.string.icon_left_allow
            )
            singleClick { onBackPressed() }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).text = "项目信息"
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE

        // TextUtils.isEmpty is true for both null and "", so either case shows "无". Any exception
        // in this block is caught and dropped, which leaves the layout's own text in place.
        try {
            findViewById<TextView>(R.id.txtScopeBusinessValue).apply {
                val businessScope = projectDetailBean.projectScope

                text =
                    if (TextUtils.isEmpty(businessScope)) "无" else businessScope
            }

        } catch (e: Exception) {
        }

        // Dispatches on projectScopeType: 1 goes to showLawsuit, 2 to showSpecial and 3 to
        // showBarrister. Null or any other number calls no renderer, so showType never runs and
        // all toggled rows keep their layout visibility. Because the catch is empty, a renderer
        // that throws partway leaves the rows it already set and skips the rest.
        try {
            if (projectDetailBean != null) {
                projectDetailBean.projectScopeType?.let {
                    if (it == 1) {
                        showLawsuit(projectDetailBean)
                    } else if (it == 2) {
                        showSpecial(projectDetailBean)
                    } else if (it == 3) {
                        showBarrister(projectDetailBean)
                    }
                }
            }
        } catch (e: Exception) {
        }

        //客户信息
        findViewById<RecyclerView>(R.id.recyclerViewCustomerInformation).apply {
            layoutManager = LinearLayoutManager(this@ProjectInfoActivity)
            // The rows are handed to the adapter before it is attached to the RecyclerView, so the
            // first layout pass already has data.
            val customerInfoAdapter =
                CustomerInfoAdapter(
                    this@ProjectInfoActivity,
                    true
                ).apply {
                    refresh(
                        projectDetailBean.customerInfos,
                        null
                    )
                }
            adapter = customerInfoAdapter
        }

        //对方信息
        findViewById<RecyclerView>(R.id.recyclerViewOtherParty).apply {
            layoutManager =
                LinearLayoutManager(this@ProjectInfoActivity)
            // showType hides this RecyclerView for types 2 and 3, and nothing here changes
            // visibility, so the adapter is still filled but the list stays off screen.
            val otherPartyAdapter =
                OtherPartyAdapter().apply {
                    refresh(
                        projectDetailBean.oppositeIinfos,
                        null
                    )
                }
            adapter = otherPartyAdapter
        }

        //自定义字段
        findViewById<RecyclerView>(R.id.recyclerViewCustomFields).apply {
            layoutManager = LinearLayoutManager(this@ProjectInfoActivity)
            val customFieldsAdapter =
                CustomFieldsAdapter().apply {
                    refresh(
                        projectDetailBean.customInfos,
                        null
                    )
                }
            adapter = customFieldsAdapter
        }

        //源律师
        if (projectDetailBean.sourceLawyers.isEmpty()) {
            // An empty sourceLawyers list swaps the grid for the placeholder text. Both branches
            // set both views explicitly, so the result does not depend on layout defaults.
            findViewById<RecyclerView>(R.id.recyclerViewSourceLawyer).visibility = View.GONE
            findViewById<TextView>(R.id.txtEmptySourceLawyer).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txtEmptySourceLawyer).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerViewSourceLawyer).apply {
                visibility = View.VISIBLE
                // Three columns per row; for example, seven lawyers fill rows of 3, 3 and 1.
                layoutManager = GridLayoutManager(this@ProjectInfoActivity, 3)
                addItemDecoration(GridLayoutItemDecoration())
                val sourceLawyerAdapter =
                    MemberAdapter().apply {
                        refresh(
                            projectDetailBean.sourceLawyers,
                            null
                        )
                    }
                adapter = sourceLawyerAdapter
            }
        }
        //负责人
        findViewById<RecyclerView>(R.id.recyclerViewSponsor).apply {
            // Unlike source lawyers, sponsors and members have no empty-state text. An empty list
            // just leaves an empty grid.
            layoutManager = GridLayoutManager(this@ProjectInfoActivity, 3)
            addItemDecoration(GridLayoutItemDecoration())
            val sponsorAdapter = MemberAdapter().apply {
                refresh(
                    projectDetailBean.sponsors,
                    null
                )
            }
            adapter = sponsorAdapter
        }

        //协办
        findViewById<RecyclerView>(R.id.recyclerViewMember).apply {
            layoutManager = GridLayoutManager(this@ProjectInfoActivity, 3)
            addItemDecoration(GridLayoutItemDecoration())
            val memberAdapter = MemberAdapter().apply {
                refresh(
                    projectDetailBean.members,
                    null
                )
            }
            adapter = memberAdapter
        }

        //所属团队
        findViewById<TagLayout>(R.id.txtTeamAffiliateValue).apply {
            // The team TagLayout is always shown, and this line is where tagTeamAdapter is first
            // built and filled.
            setAdapter(tagTeamAdapter)
            setOrientation(TagLayout.LEFT_TO_RIGHT)
        }

        // 项目组
        if (projectDetailBean.labelInfo.isEmpty()) {
            // Empty labelInfo hides the tag layout and shows the placeholder. Otherwise the first
            // use of tagAdapter below creates it.
            findViewById<TagLayout>(R.id.txtProjectGroupValue).visibility = View.GONE
            findViewById<TextView>(R.id.txtEmptyProjectGroup).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.txtEmptyProjectGroup).visibility = View.GONE
            findViewById<TagLayout>(R.id.txtProjectGroupValue).apply {
                visibility = View.VISIBLE
                setAdapter(tagAdapter)
                setOrientation(TagLayout.LEFT_TO_RIGHT)
            }
        }
    }

    /**
     * Toggles two fixed groups of rows. The litigation group is cause of action, opposing parties,
     * subject matter and role type. The non-litigation group is sign date, closing date, address,
     * mailbox and service scope. "1" shows only the first group, "3" only the second, and "2"
     * hides both. Any other string changes nothing. Rows outside these groups, such as name,
     * number and priority, are never touched here.
     */
    private fun showType(type: String) {
        when (type) {
            "1" -> {
                //诉讼仲裁
                findViewById<LinearLayout>(R.id.layoutCauseAction).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerViewOtherParty).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutSubjectMatter).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutProjectRoleType).visibility = View.VISIBLE

                //非诉业务
                findViewById<LinearLayout>(R.id.layoutSignDate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutClosingDate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutMailbox).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutScopeService).visibility = View.GONE
            }
            "2" -> {
                //专项服务
                findViewById<LinearLayout>(R.id.layoutCauseAction).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerViewOtherParty).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutSubjectMatter).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutProjectRoleType).visibility = View.GONE

                //非诉业务
                findViewById<LinearLayout>(R.id.layoutSignDate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutClosingDate).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutMailbox).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutScopeService).visibility = View.GONE
            }
            "3" -> {
                //非诉业务
                //诉讼仲裁
                findViewById<LinearLayout>(R.id.layoutCauseAction).visibility = View.GONE
                findViewById<RecyclerView>(R.id.recyclerViewOtherParty).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutSubjectMatter).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layoutProjectRoleType).visibility = View.GONE

                //非诉业务
                findViewById<LinearLayout>(R.id.layoutSignDate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutClosingDate).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutAddress).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutMailbox).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layoutScopeService).visibility = View.VISIBLE
            }
        }
    }

    private fun showLawsuit(projectDetailDTO: ApprovalInfo) {
        // Visibility is set before any text, so the rows are already correct even if a later line
        // throws.
        showType("1")

        // Category and trial stage are joined with a hyphen, so a category A and a stage B display
        // as "A-B".
        findViewById<TextView>(R.id.txtProjectTypeIdentityValue).text =
            "${projectDetailDTO.projectCategory}-${projectDetailDTO.trialStageName}"
        findViewById<TextView>(R.id.txtProjectTypeIdentityKey).text = getText(R.string.project_type_stage)
        // Only null falls back to "无"; an empty roleId is shown as blank text.
        findViewById<TextView>(R.id.txtProjectTypeRoleValue).text = projectDetailDTO.roleId ?: "无"
        findViewById<TextView>(R.id.txtCauseActionValue).text =
            if (projectDetailDTO.summary.isNullOrEmpty()) "无" else projectDetailDTO.summary
        findViewById<TextView>(R.id.txtProjectNameValue).text =
            if (projectDetailDTO.name.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.name
        findViewById<TextView>(R.id.txtProjectNumberValue).text =
            if (projectDetailDTO.customNumber.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.customNumber

        // Only the string "2" selects project-member visibility. Every other value, null included,
        // shows team-member visibility.
        findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
            if (projectDetailDTO.visibleRange == "2") {
                "项目成员可见"
            } else {
                "团队成员可见"
            }
        findViewById<TextView>(R.id.txtSubjectMatterValue).text =
            FormatNumber.addThousandMoneySeparator((projectDetailDTO.subjectMatter))
        // Priority is compared through its string form: 0 gives "普通" and 1 gives "紧急". Any other
        // value, for example 2, falls into the last branch.
        findViewById<TextView>(R.id.txtPriorityValue).text =
            when (projectDetailDTO.priority.toString()) {
                "0" -> "普通"
                "1" -> "紧急"
                else -> "非常紧急"
            }
        findViewById<TextView>(R.id.txtProjectDescriptionValue).text =
            if (projectDetailDTO.description.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.description
    }

    /**
     * Same rows as showLawsuit, minus role and cause of action. The identity row shows the
     * category alone under the business-category label.
     */
    private fun showSpecial(projectDetailDTO: ApprovalInfo) {
        showType("2")

        findViewById<TextView>(R.id.txtProjectTypeIdentityValue).text =
            projectDetailDTO.projectCategory.toString()
        findViewById<TextView>(R.id.txtProjectTypeIdentityKey).text = getText(R.string.project_business_category)

        findViewById<TextView>(R.id.txtProjectNameValue).text =
            if (projectDetailDTO.name.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.name
        findViewById<TextView>(R.id.txtProjectNumberValue).text =
            if (projectDetailDTO.customNumber.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.customNumber
        findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
            if (projectDetailDTO.visibleRange == "2") {
                "项目成员可见"
            } else {
                "团队成员可见"
            }
        // Subject matter is hidden by showType("2"), so this text is written but not visible.
        findViewById<TextView>(R.id.txtSubjectMatterValue).text =
            FormatNumber.addThousandMoneySeparator((projectDetailDTO.subjectMatter))
        findViewById<TextView>(R.id.txtPriorityValue).text =
            when (projectDetailDTO.priority.toString()) {
                "0" -> "普通"
                "1" -> "紧急"
                else -> "非常紧急"
            }
        findViewById<TextView>(R.id.txtProjectDescriptionValue).text =
            if (projectDetailDTO.description.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.description
    }

    /**
     * Fills the shared rows like showSpecial, plus the five non-litigation rows that showType("3")
     * makes visible.
     */
    private fun showBarrister(projectDetailDTO: ApprovalInfo) {
        showType("3")

        findViewById<TextView>(R.id.txtProjectTypeIdentityKey).text = getText(R.string.project_business_category)
        findViewById<TextView>(R.id.txtProjectTypeIdentityValue).text =
            projectDetailDTO.projectCategory.toString()
        findViewById<TextView>(R.id.txtProjectNameValue).text =
            if (projectDetailDTO.name.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.name
        findViewById<TextView>(R.id.txtProjectNumberValue).text =
            if (projectDetailDTO.customNumber.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.customNumber
        findViewById<TextView>(R.id.txtProjectAuthorityValue).text =
            if (projectDetailDTO.visibleRange == "2") {
                "项目成员可见"
            } else {
                "团队成员可见"
            }
        findViewById<TextView>(R.id.txtSubjectMatterValue).text =
            FormatNumber.addThousandMoneySeparator((projectDetailDTO.subjectMatter))
        findViewById<TextView>(R.id.txtPriorityValue).text =
            when (projectDetailDTO.priority.toString()) {
                "0" -> "普通"
                "1" -> "紧急"
                else -> "非常紧急"
            }

        // The start time is first changed from dashes to dots and then cut at the first "T". For
        // example, yyyy-MM-ddTHH:mm:ss becomes yyyy.MM.dd. A value without "T" is kept whole after
        // the dot swap. Null or an empty result shows "无".
        findViewById<TextView>(R.id.txtSignDateValue).text =
            projectDetailDTO.startTime?.replace("-", ".")?.substringBefore("T")?.takeIf { it.isNotEmpty() } ?: "无"
        // Same conversion as the sign date, applied to endTime.
        findViewById<TextView>(R.id.txtClosingDateValue).text =
            projectDetailDTO.endTime?.replace("-", ".")?.substringBefore("T")?.takeIf { it.isNotEmpty()} ?: "无"
        // Address, mailbox and service scope each fall back to "无" on null or empty input.
        findViewById<TextView>(R.id.txtAddressValue).text =
            if (projectDetailDTO.address.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.address
        findViewById<TextView>(R.id.txtMailboxValue).text =
            if (projectDetailDTO.email.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.email
        findViewById<TextView>(R.id.txtScopeServiceValue).text =
            if (projectDetailDTO.serviceRange.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.serviceRange
        // The description is written last, after all type-specific rows.
        findViewById<TextView>(R.id.txtProjectDescriptionValue).text =
            if (projectDetailDTO.description.isNullOrEmpty()) {
                "无"
            } else projectDetailDTO.description
    }

    companion object {
        /**
         * Shared by open and the lazy projectDetailBean read. Changing it on only one side makes
         * the read return null.
         */
        private const val EXTRA = "projectInfo"

        /**
         * Launch point that keeps the extra key private. Callers pass only a Context and the
         * ApprovalInfo.
         */
        fun open(context: Context, projectDetailBean: ApprovalInfo) {
            context.startActivity(
                Intent(context, ProjectInfoActivity::class.java)
                    .putExtra(EXTRA, projectDetailBean)
            )
        }

    }
}
