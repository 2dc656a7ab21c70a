/*
 * Drives the form for completing a project as a grouped, grid-based list with five fixed groups.
 * Group 0 is a header with the project fields. Groups 1 to 3 have a header plus one avatar cell
 * per source lawyer, sponsor or member. Group 4 holds the approval process: its header and step
 * rows appear only when the presenter enables approval, and its footer with the submit button
 * always appears. Text watchers write edits straight into the fragment's projectInfo, and the
 * submit click checks and copies the member lists into it. Member pickers return through request
 * codes 1 to 5, and changeHeader redraws a header after its error flag flips.
 */
package com.sysator.cicada.project.perfect

import android.content.Context
import android.text.Editable
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.insert.autonumber.AutoNumberRule
import com.sysator.cicada.lawcase.create.project.litigation.edit.ZeroAmountClearListener
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.project.description.DescriptionActivity
import com.sysator.cicada.task.OpenInputMethodClick
import com.sysator.cicada.tools.approval.process.ApprovalProcessActivity
import com.sysator.cicada.utils.InputFilterLast
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.singleClick

/**
 * Reads and writes the fragment's fields directly: projectInfo, the three member lists,
 * approvalProcessBean, both error flags and the presenter. The fragment must be attached whenever
 * a handler runs, because each handler calls fragment.activity!! and throws otherwise.
 */
class PerfectProjectFragmentAdapter(internal val fragment: PerfectProjectFragment, context: Context) :
    GroupedRecyclerViewAdapter(context) {
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // The cast throws if the RecyclerView uses any other layout manager.
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // Member cells take one span and every other row takes five. GridLayoutManager rejects a
        // span size larger than its span count, so the grid needs at least five spans; with
        // exactly five, the avatars wrap five to a row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // View types are layout resource ids, so the layout id identifies a member cell.
                return when (getItemViewType(position)) {
                    R.layout.item_project_perfect_member -> 1
                    else -> 5
                }
            }
        }
    }

    /**
     * The group count is fixed. Group 0 has only a header. Group 4 hides its header and children,
     * but never its footer, when approval is off.
     */
    override fun getGroupCount(): Int {
        return 5
    }

    /**
     * Each count is read live from the fragment, so every list change must be followed by a notify
     * call before the next bind. Otherwise the childPosition lookups in onBindChildViewHolder can
     * go out of range.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> fragment.sourceLawyers.size
            2 -> fragment.sponsor.size
            3 -> fragment.member.size
            // When approval is off, the approval group has no step rows even if
            // approvalProcessBean still holds members.
            4 -> if (fragment.presenter.useApproval()) {
                fragment.approvalProcessBean.members.size
            } else {
                0
            }
            else -> 0
        }
    }

    /**
     * Every group has a header except group 4, which has one only while approval is enabled.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return fragment.presenter.useApproval() || groupPosition != 4
    }

    /**
     * Only the approval group has a footer, which is the submit button. It stays visible even when
     * that group has no header or rows.
     */
    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 4
    }

    /**
     * Groups 1 to 4 share one header layout. onBindHeaderViewHolder and the click handler in
     * onViewHolderCreated tell them apart by group position.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return if (groupPosition == 0) {
            R.layout.header_project_perfect_one
        } else {
            R.layout.header_project_perfect_two
        }
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        return R.layout.footer_project_perfect_three
    }

    /**
     * The view type is already a layout id, so these three lookups return it unchanged.
     */
    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Approval step rows use their own layout, and all other children use the avatar cell.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return if (groupPosition == 4) {
            R.layout.item_project_perfect_process
        } else {
            R.layout.item_project_perfect_member
        }
    }

    /**
     * Listeners are attached here, once per created holder, so rebinding does not stack them.
     * Anything that depends on the group or on the current data is worked out when the event
     * fires, not captured at creation.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_project_perfect_one -> {
                //项目名称
                val title = "项目名称" + "<font color='${ContextCompat.getColor(
                                fragment.activity!!,
                                R.color.colorError
                            )}'>*</font>"
                // The label is built once per holder: plain text with a red asterisk. The name
                // click listener and watcher receive the same Spanned, presumably to restore this
                // label.
                val titleFromHtml = Html.fromHtml(title)
                val textKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
                textKey.text = titleFromHtml

                val editName = holder.containerView.findViewById<EditText>(R.id.editName)
                // The same holder and label go to both the click listener and the watcher on the
                // name field.
                editName.singleClick(ProjectNameClickListener(holder, titleFromHtml, this))
                editName.addTextChangedListener(ProjectNameWatcher(holder, titleFromHtml, this))

                //案件摘要
                val layoutSummary = holder.containerView.findViewById<LinearLayout>(R.id.layoutSummary)
                // Visibility is decided only when the holder is created. A later change to
                // projectScope does not show or hide the summary until the header is recreated.
                layoutSummary.visibility = if (fragment.projectInfo.projectScope == "1") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                val editSummary = holder.containerView.findViewById<EditText>(R.id.editSummary)
                editSummary.singleClick(OpenInputMethodClick)
                editSummary.addTextChangedListener(object : TextWatcherAdapter() {
                    override fun afterTextChanged(s: Editable) {
                        // Edits are stored trimmed. setText in onBindHeaderViewHolder also fires
                        // this watcher, so each bind writes the trimmed value back into
                        // projectInfo.
                        fragment.projectInfo.projectReason = s.toString().trim()
                    }
                })

                //案件编号自定义
                val editCustomNumber = holder.containerView.findViewById<EditText>(R.id.editCustomNumber)
                editCustomNumber.singleClick(OpenInputMethodClick)
                editCustomNumber.addTextChangedListener(object : TextWatcherAdapter() {
                    override fun afterTextChanged(s: Editable) {
                        // If caseNumberInfo is null, the typed number is dropped and not stored
                        // anywhere.
                        fragment.projectInfo.caseNumberInfo?.content = s.toString().trim()
                    }
                })

                //案件标的
                val layoutSubjectMatter = holder.containerView.findViewById<LinearLayout>(R.id.layoutSubjectMatter)
                layoutSubjectMatter.visibility = if (fragment.projectInfo.projectScope == "1") {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                val editSubjectMatter = holder.containerView.findViewById<EditText>(R.id.editSubjectMatter)
                // The subject amount has its own watcher, an input filter, a focus listener and a
                // click listener that clears a zero amount. All four are attached once, here.
                editSubjectMatter.addTextChangedListener(SubjectMatterWatcher(holder, this))
                editSubjectMatter.filters = arrayOf(InputFilterLast())
                editSubjectMatter.onFocusChangeListener = SubjectMatterFocusListener(editSubjectMatter)
                editSubjectMatter.setOnClickListener(ZeroAmountClearListener)

                //项目描述
                val layoutDescription = holder.containerView.findViewById<LinearLayout>(R.id.layoutDescription)
                // Opens the description editor with the current text under request code 5, so the
                // fragment can take the result and rebind the header.
                layoutDescription.singleClick {
                    fragment.startActivityWithTransition(
                        DescriptionActivity.open(
                            fragment.activity!!,
                            fragment.projectInfo.description
                        ), 5
                    )
                }

                //项目权限
                val layoutPermission = holder.containerView.findViewById<LinearLayout>(R.id.layoutPermission)
                // The permission row shows its right arrow and accepts clicks. The priority row
                // below is hidden but still gets a click listener.
                layoutPermission.singleClick(PermissionClick(holder, this))
                val textPermissionKey = holder.containerView.findViewById<TextView>(R.id.txtPermissionKey)
                textPermissionKey.text = "项目权限"
                val iftPermissionRight = holder.containerView.findViewById<IconFontTextView>(R.id.iftPermissionRight)
                iftPermissionRight.visibility = View.VISIBLE

                //项目优先级
                val layoutPriority = holder.containerView.findViewById<LinearLayout>(R.id.layoutPriority)
                // Priority stays hidden, although onBindHeaderViewHolder still fills in its value
                // text.
                layoutPriority.visibility = View.GONE
                layoutPriority.singleClick(PriorityClick(holder, this))
            }
            R.layout.header_project_perfect_two -> {
                val itemView = holder.itemView
                // One listener serves all four header groups because this holder can be rebound to
                // any of them.
                itemView.singleClick {

                    // The group is looked up from the adapter position at click time, so the
                    // choice follows whichever group the holder currently shows. Each picker gets
                    // the current selection and a request code equal to the group number, from 1
                    // to 3.
                    val groupPositionForPosition = getGroupPositionForPosition(holder.adapterPosition)
                    when (groupPositionForPosition) {
                        1 -> {
                            fragment.startActivityWithTransition(
                                ProjectMemberActivity.open(
                                    fragment.activity!!, Params(
                                        title = "设置案源律师",
                                        type = 7,
                                        selectedMember = fragment.sourceLawyers
                                    )
                                ), 1
                            )
                        }
                        2 -> {
                            fragment.startActivityWithTransition(
                                ProjectMemberActivity.open(
                                    fragment.activity!!, Params(
                                        title = "设置主办",
                                        type = 1,
                                        selectedMember = fragment.sponsor
                                    )
                                ), 2
                            )
                        }
                        3 -> {
                            fragment.startActivityWithTransition(
                                ProjectMemberActivity.open(
                                    fragment.activity!!, Params(
                                        title = "设置成员",
                                        type = 2,
                                        selectedMember = fragment.member
                                    )
                                ), 3
                            )
                        }
                        4 -> {
                            // If an earlier submit flagged the missing process, the flag is
                            // cleared and the header redrawn before the picker opens, so the red
                            // label is gone on return. The hasHeader check skips the redraw when
                            // approval is off and there is no header.
                            if (fragment.approvalProcessError && hasHeader(4)) {
                                fragment.approvalProcessError = false
                                changeHeader(4)
                            }
                            fragment.startActivityWithTransition(
                                ApprovalProcessActivity.open(
                                    fragment.activity!!,
                                    fragment.approvalProcessBean.id,
                                    1,
                                    ""
                                ), 4
                            )
                        }
                    }
                }

            }
            R.layout.footer_project_perfect_three -> {
                val btnSubmit = holder.containerView.findViewById<TextView>(R.id.btnSubmit)
                // The shadow drawable wraps the button's existing background, which is why it is
                // built from btnSubmit.background.
                btnSubmit.background =
                    ShadowDrawableHelper.buttonRadiusDrawable(fragment.activity!!, btnSubmit.background)
                btnSubmit.singleClick {

                    //验证名称
                    if (fragment.projectInfo.projectName.isNullOrEmpty()) {
                        // An empty or null name blocks submit. The flag turns the label red
                        // through onBindHeaderViewHolder, and the list scrolls to the top so the
                        // field can be seen. A name of spaces only passes this check.
                        fragment.projectNameError = true
                        changeHeader(0)
                        val recyclerView =
                            fragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                        recyclerView.scrollToPosition(0)
                        ToastUtils.showToast("请填写项目名称")
                        return@singleClick
                    }


                    //验证审批流程
                    if (fragment.presenter.useApproval()) {
                        // A missing process only blocks submit when approval is on. Unlike the
                        // name check, this one does not scroll.
                        if (fragment.approvalProcessBean.id.isEmpty()) {
                            fragment.approvalProcessError = true
                            changeHeader(4)
                            ToastUtils.showToast("请选择审批流程")
                            return@singleClick
                        }
                    }

                    // Each list is cleared before it is refilled, so pressing submit again after a
                    // failed request does not duplicate ids.
                    fragment.projectInfo.sourceLawyerList.clear()
                    fragment.projectInfo.sourceLawyerList.addAll(fragment.sourceLawyers.map { it.id })
                    fragment.projectInfo.mainMemberList.clear()
                    fragment.projectInfo.mainMemberList.addAll(fragment.sponsor.map { it.id })
                    fragment.projectInfo.proMembersList.clear()
                    fragment.projectInfo.proMembersList.addAll(fragment.member.map { it.id })
                    // processId is copied even when approval is off, so it then carries whatever
                    // id approvalProcessBean holds, possibly empty.
                    fragment.projectInfo.processId = fragment.approvalProcessBean.id
                    // Both checks run before the project is passed to the presenter. Once they
                    // pass, this click does not validate anything else.
                    fragment.presenter.onSubmit(fragment.projectInfo)
                }
            }
        }
    }

    /**
     * Group 0 refills every field from projectInfo. The other headers get a group title and a
     * value text.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        if (groupPosition == 0) {
            val title = "<font color='${ContextCompat.getColor(
                    fragment.activity!!,
                    R.color.colorError
                )}'>" + "项目名称" + "*</font>"
            val titleFromHtml = Html.fromHtml(title)

            val error = "项目名称" + "<font color='${ContextCompat.getColor(
                    fragment.activity!!,
                    R.color.colorError
                )}'>*</font>"
            val errorFromHtml = Html.fromHtml(error)

            val textKey = holder.containerView.findViewById<TextView>(R.id.txtProjectNameKey)
            // With the error flag set, the whole label including the asterisk is red. Otherwise
            // only the asterisk is red, which matches the label built in onViewHolderCreated.
            textKey.text = if (fragment.projectNameError) {
                titleFromHtml
            } else {
                errorFromHtml
            }
            val layoutProjectName = holder.containerView.findViewById<LinearLayout>(R.id.layoutProjectName)
            // The activated state lets the row's drawable show the error styling while the flag is
            // set.
            layoutProjectName.isActivated = fragment.projectNameError

            val editName = holder.containerView.findViewById<EditText>(R.id.editName)
            // setText fires the watchers attached at creation, so the fields and projectInfo stay
            // in step.
            editName.setText(fragment.projectInfo.projectName)

            val editCustomNumber = holder.containerView.findViewById<EditText>(R.id.editCustomNumber)
            val caseNumberInfo = fragment.projectInfo.caseNumberInfo
            editCustomNumber.setText(caseNumberInfo?.content)

            val scope = fragment.arguments?.getString("projectScope")
            // A missing argument defaults to scope 1. A value that is not a number makes toInt
            // throw.
            val projectScope = scope?.toInt() ?: 1
            val editCustomNumber2 = holder.containerView.findViewById<EditText>(R.id.editCustomNumber)
            // The hint shows only when the map entry for this scope is exactly true. A missing key
            // or false gives an empty hint.
            editCustomNumber2.hint = if (AutoNumberRule.isAutoUseNumberMap[projectScope] == true) {
                "未输入将自动生成编号"
            } else {
                ""
            }

            val editSummary = holder.containerView.findViewById<EditText>(R.id.editSummary)
            editSummary.setText(fragment.projectInfo.projectReason)

            val editSubjectMatter = holder.containerView.findViewById<EditText>(R.id.editSubjectMatter)
            editSubjectMatter.setText(fragment.projectInfo.subjectMatter)

            val textDescriptionValue = holder.containerView.findViewById<TextView>(R.id.txtProjectDescriptionValue)
            textDescriptionValue.text = fragment.projectInfo.description

            val textPermissionValue = holder.containerView.findViewById<TextView>(R.id.txtPermissionValue)
            // Only "2" gives the project-members-only label. Any other value, including null,
            // shows the team-wide label.
            textPermissionValue.text = if (fragment.projectInfo.visibleRange == "2") {
                "项目成员可见"
            } else {
                "团队成员可见"
            }

            val textPriorityValue = holder.containerView.findViewById<TextView>(R.id.txtPriorityValue)
            // Only "1" and "0" have their own labels. Null and every other value fall through to
            // the highest level.
            textPriorityValue.text = when (fragment.projectInfo.priority) {
                "1" -> {
                    "紧急"
                }
                "0" -> {
                    "普通"
                }
                else -> {
                    "非常紧急"
                }
            }
        } else {
            //标题
            val textMember = holder.containerView.findViewById<TextView>(R.id.txtMemberKey)
            // The safe call skips the title when the layout has no txtMemberKey view.
            textMember?.let {
                val title = when (groupPosition) {
                    1 -> {
                        "案源律师"
                    }
                    2 -> {
                        "项目主办"
                    }
                    3 -> {
                        "项目成员"
                    }
                    4 -> {
                        // The error flag styles the approval title the same way as the name label:
                        // all red while flagged, otherwise a red asterisk only.
                        if (fragment.approvalProcessError) {
                            val error = "<font color='${ContextCompat.getColor(
                                    fragment.activity!!,
                                    R.color.colorError
                                )}'>" + "审批*</font>"
                            Html.fromHtml(error)
                        } else {
                            val title = "审批" + "<font color='${ContextCompat.getColor(
                                    fragment.activity!!,
                                    R.color.colorError
                                )}'>*</font>"
                            Html.fromHtml(title)
                        }
                    }
                    else -> ""
                }
                it.text = title
            }

            //值
            val textValue = holder.containerView.findViewById<TextView>(R.id.txtHeaderValue)
            // The approval header shows the chosen process name, or a prompt while the name is
            // empty. Member headers show a fixed edit label.
            textValue.text = if (groupPosition == 4) {
                if (fragment.approvalProcessBean.name.isNotEmpty()) {
                    fragment.approvalProcessBean.name
                } else {
                    "选择审批流程"
                }
            } else {
                "编辑"
            }

        }
    }

    /**
     * The footer needs nothing per bind, because the submit click reads all its state when
     * pressed.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

    /**
     * Groups 1 to 3 index their fragment list by childPosition. Group 4 lays out one approval step
     * per row. Group 0 has no children, so the else branch is never reached for it.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (groupPosition) {
            1 -> {
                // The three member groups share the same cell: an avatar loaded from the member
                // object and its username.
                val obj = fragment.sourceLawyers[childPosition]
                //头像
                val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                iftAvatar.loadAvatar(obj)

                //名称
                val txtUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                txtUsername.text = obj.username

            }
            2 -> {
                val obj = fragment.sponsor[childPosition]
                //头像
                val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                iftAvatar.loadAvatar(obj)

                //名称
                val txtUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                txtUsername.text = obj.username
            }
            3 -> {
                val obj = fragment.member[childPosition]
                //头像
                val iftAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                iftAvatar.loadAvatar(obj)

                //名称
                val txtUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
                txtUsername.text = obj.username
            }
            4 -> {
                val divideBottom = holder.containerView.findViewById<View>(R.id.divider_bottom)
                // The bottom divider is hidden on the last step and the top divider shows only on
                // the first. With one step, only the top divider shows.
                divideBottom.visibility = if (childPosition == getChildrenCount(groupPosition) - 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                val divideTop = holder.containerView.findViewById<View>(R.id.divider_top)
                divideTop.visibility = if (childPosition == 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // getOrNull turns an index past the end into null, which is then handled as a step
                // with no approvers.
                val obj = fragment.approvalProcessBean.members.getOrNull(childPosition)
                val member = obj?.children
                val size = member?.size ?: 0
                // Only steps with at least one approver fill the avatar slots. All other steps
                // take the cleared branch below.
                if (member != null && size != 0) {
                    val iftProcessAvatar = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                    // Icon text is cleared in all five slots first so a reused holder shows
                    // nothing from its previous step. The loop then refills only the slots this
                    // size uses.
                    iftProcessAvatar.text = ""
                    val iftProcessAvatar0 = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                    iftProcessAvatar0.text = ""
                    val iftProcessAvatar1 = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                    iftProcessAvatar1.text = ""
                    val iftProcessAvatar2 = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                    iftProcessAvatar2.text = ""
                    val iftProcessAvatar3 = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                    iftProcessAvatar3.text = ""

                    // Visibility is set up first. Sizes 1 to 3 hide the side slots that will not
                    // be filled. Sizes of four or more show all three.
                    when (size) {
                        // With three approvers, slots _2 and _3 are used and _1 is hidden.
                        // INVISIBLE keeps each slot's space, so the layout does not shift between
                        // rows.
                        3 -> {
                            val iftProcessAvatar11 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                            iftProcessAvatar11.visibility = View.INVISIBLE
                            val txtProcessUsername1 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                            txtProcessUsername1.visibility = View.INVISIBLE

                            val iftProcessAvatar21 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                            iftProcessAvatar21.visibility = View.VISIBLE
                            val txtProcessUsername2 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                            txtProcessUsername2.visibility = View.VISIBLE
                            val iftProcessAvatar31 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                            iftProcessAvatar31.visibility = View.VISIBLE
                            val txtProcessUsername3 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                            txtProcessUsername3.visibility = View.VISIBLE
                        }
                        // With two approvers, only slot _3 appears next to the main avatar.
                        2 -> {
                            val iftProcessAvatar11 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                            iftProcessAvatar11.visibility = View.INVISIBLE
                            val txtProcessUsername1 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                            txtProcessUsername1.visibility = View.INVISIBLE
                            val iftProcessAvatar21 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                            iftProcessAvatar21.visibility = View.INVISIBLE
                            val txtProcessUsername2 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                            txtProcessUsername2.visibility = View.INVISIBLE
                            val iftProcessAvatar31 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                            iftProcessAvatar31.visibility = View.VISIBLE
                            val txtProcessUsername3 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                            txtProcessUsername3.visibility = View.VISIBLE
                        }
                        // With one approver, only the main avatar slot remains.
                        1 -> {
                            val iftProcessAvatar11 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                            iftProcessAvatar11.visibility = View.INVISIBLE
                            val txtProcessUsername1 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                            txtProcessUsername1.visibility = View.INVISIBLE
                            val iftProcessAvatar21 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                            iftProcessAvatar21.visibility = View.INVISIBLE
                            val txtProcessUsername2 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                            txtProcessUsername2.visibility = View.INVISIBLE
                            val iftProcessAvatar31 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                            iftProcessAvatar31.visibility = View.INVISIBLE
                            val txtProcessUsername3 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                            txtProcessUsername3.visibility = View.INVISIBLE
                        }
                        else -> {
                            // Size zero never reaches this switch, so this branch is four or more
                            // approvers, and all three side slots are shown.
                            val iftProcessAvatar11 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                            iftProcessAvatar11.visibility = View.VISIBLE
                            val txtProcessUsername1 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                            txtProcessUsername1.visibility = View.VISIBLE
                            val iftProcessAvatar21 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                            iftProcessAvatar21.visibility = View.VISIBLE
                            val txtProcessUsername2 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                            txtProcessUsername2.visibility = View.VISIBLE
                            val iftProcessAvatar31 =
                                holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                            iftProcessAvatar31.visibility = View.VISIBLE
                            val txtProcessUsername3 = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                            txtProcessUsername3.visibility = View.VISIBLE
                        }
                    }

                    // Index 0 sets up the lead slot and indexes 1 to 3 fill one side slot each.
                    // Approvers from index 4 on have no slot and appear only in the full list
                    // opened on click.
                    repeat(size) {

                        when (it) {
                            0 -> {
                                // With four or more approvers, the lead slot becomes a more icon
                                // labelled with a more text, and the plain avatar is hidden.
                                if (size > 3) {
                                    val iftProcessAvatar01 =
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                    iftProcessAvatar01.visibility = View.VISIBLE
                                    val iftProcessAvatar1 =
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                    iftProcessAvatar1.visibility = View.GONE

                                    val iftProcessAvatar01Other =
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                    iftProcessAvatar01Other.setIcon(0, 14, R.string.icon_more)

                                    val txtProcessUsername = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)
                                    txtProcessUsername.text = "更多"
                                } else {
                                    // With three or fewer approvers, the plain avatar shows the
                                    // last approver. Example with size 3: this slot gets
                                    // member[2], slot _3 gets member[1] and slot _2 gets
                                    // member[0].
                                    val iftProcessAvatarOne =
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                    iftProcessAvatarOne.visibility = View.VISIBLE

                                    val iftProcessAvatar01 =
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_0)
                                    iftProcessAvatar01.visibility = View.GONE

                                    // The last approver is member[size - 1], written out for sizes
                                    // 1 to 3.
                                    val children = when (size) {
                                        3 -> {
                                            member[2]
                                        }
                                        2 -> {
                                            member[1]
                                        }
                                        else -> {
                                            member[0]
                                        }
                                    }

                                    val iftProcessAvatar1 =
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar)
                                    iftProcessAvatar1.loadAvatar(children)

                                    val txtProcessUsername = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername)
                                    txtProcessUsername.text = children.name
                                }

                            }
                            1 -> {
                                // Slot _3 gets member[2] when there are four or more approvers and
                                // member[size - 2] when there are two or three. Size 1 never runs
                                // this index.
                                val children = when {
                                    size > 3 -> {
                                        member[2]
                                    }
                                    size == 3 -> {
                                        member[1]
                                    }
                                    else -> {
                                        member[0]
                                    }
                                }
                                val iftProcessAvatar2 =
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_3)
                                iftProcessAvatar2.loadAvatar(children)
                                val txtProcessUsername = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_3)
                                txtProcessUsername.text = children.name
                            }
                            2 -> {
                                // Slot _2 gets member[1] when there are four or more approvers and
                                // member[0] when there are exactly three.
                                val children = if (size > 3) {
                                    member[1]
                                } else {
                                    member[0]
                                }
                                val iftProcessAvatar3 =
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_2)
                                iftProcessAvatar3.loadAvatar(children)
                                val txtProcessUsername = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_2)
                                txtProcessUsername.text = children.name
                            }
                            // This index runs only with four or more approvers, so member[0] fills
                            // slot _1. Example with size 5: _1, _2 and _3 show members 0, 1 and 2
                            // beside the more icon.
                            3 -> {
                                val children = member[0]
                                val iftProcessAvatar4 =
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar_1)
                                iftProcessAvatar4.loadAvatar(children)
                                val txtProcessUsername = holder.containerView.findViewById<TextView>(R.id.txtProcessUsername_1)
                                txtProcessUsername.text = children.name
                            }
                        }


                    }

                    // The listener is set on every bind because the approver list differs per row.
                    // Rows with fewer than four approvers show all of them and ignore clicks,
                    // while larger rows open the full read-only list.
                    holder.itemView.singleClick {
                        if (size < 4) return@singleClick
                        mContext.startActivity(ProjectMemberNoOperationActivity.open(mContext, member))
                    }

                } else {
                    // A step without approvers hides every slot and label. INVISIBLE keeps the
                    // row's height the same as a filled row.
                    listOf(
                        R.id.iftProcessAvatar, R.id.iftProcessAvatar_0, R.id.iftProcessAvatar_1,
                        R.id.iftProcessAvatar_2, R.id.iftProcessAvatar_3, R.id.txtProcessUsername_1,
                        R.id.txtProcessUsername_2, R.id.txtProcessUsername_3
                    ).forEach { holder.containerView.findViewById<View>(it).visibility = View.INVISIBLE }
                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = ""
                    // An empty handler is registered for empty steps instead of the one a filled
                    // row sets.
                    holder.itemView.singleClick { }
                }

                // The more arrow follows the same threshold of four as the click handler and the
                // more icon.
                val iftProcessMore = holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessMore)
                iftProcessMore.visibility = if (size < 4) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }

                val txtNumber = holder.containerView.findViewById<TextView>(R.id.txtNumber)
                // The count uses size, which is 0 for a step without approvers.
                txtNumber.text = "${size}人审批"
            }
            else -> {

            }
        }
    }
}
