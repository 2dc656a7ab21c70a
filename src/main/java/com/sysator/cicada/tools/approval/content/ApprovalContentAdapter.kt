/*
 * Builds the approval-detail screen as a grouped RecyclerView adapter with four fixed groups:
 * key/value detail rows, expense-detail rows, attached files, and the approval process timeline.
 * Assigning approvalBean is the only input: the setter snapshots the detail pairs and expense list
 * into adapter-owned lists, while files and process nodes are read live from the bean on every
 * bind. View types are layout resource IDs, so the same integer picks both the layout to inflate
 * and the branch that binds it. Click handlers are attached once per holder in onViewHolderCreated
 * for headers and files, and on every bind for process rows. getCurrentStep scans the process
 * nodes to find the active or rejected step, and the process rows use it to decide which later
 * steps hide their state badge.
 */
package com.sysator.cicada.tools.approval.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.MemberBeanChildren
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.tools.approval.ApproveUserBean
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.images.FlowLayout

/**
 * Group positions are hard-wired (0 details, 1 expenses, 2 files, 3 process), and every override
 * below switches on those four indices, so adding a group means updating all of them together.
 */
class ApprovalContentAdapter constructor(context: Context) : GroupedRecyclerViewAdapter(context) {

    /**
     * Set this before notifying the adapter, because the child counts for groups 0 and 1 come from
     * the copies made here, not from the bean itself.
     */
    internal var approvalBean: ApprovalContentBean = ApprovalContentBean()
        set(value) {
            field = value
            // Clearing before addAll keeps the rows from accumulating across reassignments; the
            // adapter owns these lists, so later edits to the bean's own lists are not seen until
            // the property is assigned again.
            detailInfo.clear()
            detailInfo.addAll(value.toList())
            expendDetailList.clear()
            expendDetailList.addAll(value.projectInfo.expendDetailList)
        }

    /**
     * Written only by getCurrentStep when a rejected node (processType 1, state "3") is found;
     * nothing resets it to false.
     */
    private var isReject: Boolean = false

    /**
     * Key/value pairs for group 0, filled from approvalBean.toList() in the setter.
     */
    private val detailInfo = ArrayList<Pair<String, String>>()
    /**
     * Expense details for group 1, copied from projectInfo.expendDetailList in the setter.
     */
    private val expendDetailList = ArrayList<FormatPayDetail>()


    /**
     * Groups 0 and 3 always show a header, while the expense and file groups show one only when
     * they have rows, so an empty section takes no space at all.
     */
    override fun hasHeader(groupPosition: Int): Boolean {
        return when (groupPosition) {
            0 -> true
            1 -> getChildrenCount(groupPosition) != 0
            2 -> getChildrenCount(groupPosition) != 0
            3 -> true
            else -> false
        }
    }


    /**
     * Every footer uses one layout, and hasFooter limits footers to the process group.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return R.layout.layout_approval_footer
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return groupPosition == 3
    }

    /**
     * Group 3 normally has one row per process node, plus one extra trailing row for the handle
     * record when headInfo.type is 6, 7, 8, 9 or 10; for example, three nodes with type 7 give
     * four rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {

        return when (groupPosition) {
            0 -> {
                detailInfo.size
            }
            1 -> {
                expendDetailList.size
            }
            2 -> {
                approvalBean.files.size
            }
            3 -> {

                val i = when (approvalBean.headInfo.type) {
                    7, 6, 8, 9, 10 -> 1
                    else -> 0
                }
                // The trailing extra row has index approvalProcessBeen.size, and
                // onBindChildViewHolder binds it as the handle-record row.
                approvalBean.approvalProcessBeen.size + i
            }
            else -> {
                // Any group index outside 0..3 throws an IllegalStateException, which is
                // consistent with getGroupCount returning 4.
                error("getChildrenCount():1")
            }
        }
    }

    override fun getGroupCount(): Int {
        return 4
    }

    /**
     * Returns a layout resource ID as the header view type; getHeaderLayout returns it unchanged
     * for inflation.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {

        return when (groupPosition) {
            0 -> {
                R.layout.header_approval_content_first
            }
            1 -> {
                R.layout.header_approval_content_second
            }
            2 -> {
                R.layout.header_approval_content_second_2
            }
            3 -> {
                // The process header depends on headInfo.type: types 1, 6 and 8 use the create
                // header, types 2 to 5 use the operation header, and every other type falls
                // through to the finance header.
                when (approvalBean.headInfo.type) {
                    1, 6, 8 -> R.layout.header_approval_content_create

                    2, 3, 4, 5 -> R.layout.header_approval_content_operation

                    else -> R.layout.header_approval_content_finance

                }
            }
            else -> {
                error("getHeaderViewType():2")
            }
        }

    }


    /**
     * Child view types are layout IDs already, so the view type is passed straight through as the
     * layout to inflate.
     */
    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Every row in a group shares one layout, so childPosition is ignored here.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> {
                R.layout.item_approval_content
            }
            1 -> {
                R.layout.pay_approve_child
            }

            2 -> {
                R.layout.item_view_approval_file
            }
            3 -> {
                R.layout.item_approval_process
            }
            else -> {
                error("getChildViewType():1")
            }
        }
    }

    /**
     * Header view types are layout IDs too, so they are returned as is.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Runs once per created holder, not per bind, so anything set here stays fixed while the
     * holder is recycled across positions.
     */
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.item_approval_process -> {
                // Wraps each card's existing background in the shadowed rounded drawable; doing it
                // at creation avoids wrapping the drawable again on every rebind.
                holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).background =
                        ShadowDrawableHelper.allRadiusLightDrawable(mContext, holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).background)
                holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).background =
                        ShadowDrawableHelper.allRadiusLightDrawable(mContext, holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).background)
            }
            R.layout.header_approval_content_finance -> {
                // The spacer height is 7dp when there are no expense rows and 12dp otherwise, but
                // it is read only when the holder is created, so a later change in expense count
                // does not resize an existing holder.
                holder.itemView.layoutParams.height = WindowUtils.dip2Px(if (getChildrenCount(1) == 0) 7f else 12f)
                holder.itemView.requestLayout()
            }
            R.layout.header_approval_content_first -> {
                // Fake bold draws the state text heavier through the Paint without needing a bold
                // typeface.
                holder.containerView.findViewById<TextView>(R.id.txtState).paint?.isFakeBoldText = true
            }
            R.layout.header_approval_content_create -> {
                // When approvalInfo is null the tap only logs a message and returns without
                // opening anything.
                holder.containerView.findViewById<TextView>(R.id.txtBaseInfo).singleClick {
                    val approvalInfo = approvalBean.approvalInfo?: kotlin.run {
                        LogUtils.i("okHttp:","null is not true")
                        return@singleClick
                    }
                    ProjectInfoActivity.open(mContext,approvalInfo)
                }
                // Missing data falls back to an empty scope string and a fresh ConflictBean, so
                // the conflict screen always opens even when approvalInfo is null.
                holder.containerView.findViewById<TextView>(R.id.txtConflict).singleClick {
                    val pid = approvalBean.approvalInfo?.projectScope?:""
                    val conflictBean2 = approvalBean.approvalInfo?.conflictBean?: ConflictBean()
                    ConflictInfoActivity.open(mContext,pid,conflictBean2).let {
                        mContext.startActivity(it)
                    }
                }
            }
            R.layout.item_view_approval_file -> {
                holder.itemView.singleClick {
                    // Converts the holder's current adapter position into an index within group 2
                    // at click time, so the index stays right after items move; it is used
                    // directly to index approvalBean.files.
                    val filePosition = getChildPositionForPosition(2, holder.adapterPosition)

                    val fileBean = approvalBean.files[filePosition]

                    // Files with deleteStatus 1 only show a toast and open no preview.
                    if (fileBean.deleteStatus == 1) {

                        ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))

                        return@singleClick
                    }

                    when {
                        fileBean.isImage -> {


                            // The image gallery holds only the files whose icon equals "2000" and
                            // whose canView is true, each mapped to a Picture carrying the project
                            // ID, file ID, path and name.
                            val list = ArrayList(approvalBean.files
                                    .filter { it.icon == "2000" && it.canView }
                                    .map { Picture(approvalBean.projectInfo.projectId, it.id, it.path, it.name) }
                            )

                            // Linear search for the clicked file's position in the filtered
                            // gallery list; if no entry matches, i ends at list.size.
                            var i = 0

                            while (i < list.size) {
                                if (list[i].id == fileBean.id) {
                                    break
                                }
                                i++
                            }
                            // The computed index is passed to ImagePreviewActivity.open together
                            // with the list, and the empty string is its last argument.
                            mContext.startActivity(ImagePreviewActivity.open(mContext, list, i, ""))
                        }
                        // isOfficeOnline is tested first, so a file that is both opens
                        // ExcelPreviewActivity; a file that is neither image, office-online nor
                        // OSS does nothing on click.
                        fileBean.isOfficeOnline || fileBean.isOssFile -> {
                            val intent = if (fileBean.isOfficeOnline) ExcelPreviewActivity.open(mContext, fileBean)
                            else PreviewActivity.open(mContext, fileBean)
                            mContext.startActivity(intent)
                        }
                    }
                }
            }
        }

    }

    /**
     * The header layout is found again from the adapter's item view type at the group's header
     * position, rather than from groupPosition directly.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val positionForGroupHeader = getPositionForGroupHeader(groupPosition)
        when (getItemViewType(positionForGroupHeader)) {
            R.layout.header_approval_content_first -> {
                val user = approvalBean.member

                holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(user)


                // Shows "我" when the member's ID matches the session user and the username
                // otherwise, followed by "发起了" and the approval type name.
                holder.containerView.findViewById<TextView>(R.id.txtUsername).text =
                        "${if (SessionProvider.get().userId == user.id) "我" else user.username}发起了${approvalBean.headInfo.typeName}"


                holder.containerView.findViewById<TextView>(R.id.txtState).text = approvalBean.getStateName()

                // The state label is hidden for state codes 2, 3, 10, 11, 13, 14, 15, 17 and 19,
                // and shown for every other state.
                holder.containerView.findViewById<TextView>(R.id.txtState).visibility = when (approvalBean.headInfo.state) {
                    3, 2, 10, 11, 13, 15, 17, 19, 14 -> View.GONE
                    else -> {
                        View.VISIBLE
                    }
                }
            }
            R.layout.header_approval_content_second -> {
                // hasHeader already drops this header when group 1 is empty; this visibility check
                // covers the same case again at bind time.
                holder.itemView.visibility = if (getChildrenCount(groupPosition) == 0) View.GONE else View.VISIBLE
            }
            R.layout.header_approval_content_create -> {
                // Clears any icon text left over from a previous bind before the icon is set again
                // below.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftConflictValue).text = null
                // A null approvalInfo is treated as no conflict. No
                // conflict shows the colorRight icon; a conflict shows the colorError icon.
                if (!(approvalBean.approvalInfo?.hasConflict() ?: false)) {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftConflictValue).setTextColor(ContextCompat.getColor(mContext, R.color.colorRight))
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftConflictValue).setIcon(0, 14, R.string.icon_ocr_upload)
                } else {
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftConflictValue).setTextColor(ContextCompat.getColor(mContext, R.color.colorError))
                    holder.containerView.findViewById<IconFontTextView>(R.id.iftConflictValue).setIcon(0, 14, R.string.icon_about_app)
                }

                // The base-info group is shown only for type 1, although the create header is also
                // used for types 6 and 8.
                holder.containerView.findViewById<Group>(R.id.groupBaseInfo).visibility = if (approvalBean.headInfo.type == 1) View.VISIBLE else View.GONE

            }
            R.layout.header_approval_content_operation -> {
                // The label is the operation name for this type followed by "原因"; the value is
                // empty when approvalInfo is null.
                holder.containerView.findViewById<TextView>(R.id.txtReasonKey).text = ApprovalBean.getOperationName(approvalBean.headInfo.type) + "原因"
                holder.containerView.findViewById<TextView>(R.id.txtReasonValue).text = approvalBean.approvalInfo?.reason
            }

        }

    }

    /**
     * Branches on the layout ID returned by getChildViewType, so each group's rows are bound by
     * exactly one case.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_approval_content -> {
                holder.containerView.findViewById<TextView>(R.id.txtKey).text = detailInfo[childPosition].first
                holder.containerView.findViewById<TextView>(R.id.txtValue).text = detailInfo[childPosition].second
                // The closing bottom view appears on the last detail row only when both the
                // expense and file groups are absent, which makes this row the end of the content
                // above the process section.
                if (childPosition == getChildrenCount(groupPosition) - 1 && !hasHeader(1) && !hasHeader(2)) {
                    holder.containerView.findViewById<View>(R.id.bottom_view).visibility = View.VISIBLE
                } else {
                    holder.containerView.findViewById<View>(R.id.bottom_view).visibility = View.GONE
                }
            }
            R.layout.item_view_approval_file -> {
                // Only the last file row shows the bottom separator.
                holder.containerView.findViewById<View>(R.id.bottom).visibility = if (getChildrenCount(groupPosition) - 1 == childPosition) View.VISIBLE else View.GONE
                approvalBean.files[childPosition]
                                .run {
                                    holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(this)
                                    holder.containerView.findViewById<TextView>(R.id.txtFileName).text = name
                                }
            }
            R.layout.item_approval_process -> {
                // Recomputed on every process-row bind by scanning all nodes; it also updates
                // isReject as a side effect.
                val currentStep = getCurrentStep()
                val processBeans = approvalBean.approvalProcessBeen

                // Only the first process row shows this view.
                if (childPosition == 0) {
                    holder.containerView.findViewById<View>(R.id.view).visibility = View.VISIBLE
                } else {
                    holder.containerView.findViewById<View>(R.id.view).visibility = View.GONE
                }

                // Decides whether this row comes after the active point of the process. For
                // example, with currentStep 2 on an active node (state "1"), rows 4 and later
                // count as skipped; if node 2 is rejected (state "3"), rows 3 and later do. When
                // currentStep equals the node count, nothing is skipped.
                val isNextNodeSkipped = when {

                    currentStep < approvalBean.approvalProcessBeen.size -> {
                        // 当前节点是审批被拒的情况下 判断当前节点是否小于下标
                        val currentNode = approvalBean.approvalProcessBeen[currentStep]
                        // A rejected active node hides badges straight after itself, while a
                        // non-rejected node leaves one more row (currentStep + 1) un-hidden.
                        if (currentNode.processType == 1 && currentNode.state == "3") {
                            currentStep < childPosition
                        } //其余节点就是判断下一节点是否小于小标
                        else {
                            currentStep + 1 < childPosition
                        }
                    }
                    else -> false
                }


                when {
                    // Indices outside the node list are handled here, but only the index equal to
                    // processBeans.size (the extra row counted for types 6 to 10) is actually
                    // bound.
                    childPosition < 0 || processBeans.size <= childPosition -> {
                        if (childPosition == processBeans.size) {
                            // Clears any listener left from an earlier bind of this recycled
                            // holder, because this row has no click action.
                            holder.itemView.setOnClickListener(null)
                            holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).visibility = View.VISIBLE
                            holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).visibility = View.GONE
                            // The flag passed to getMember is false only when the bean's type is
                            // 6; when handleRecord or its member is null, the name and avatar are
                            // left as they were.
                            approvalBean.projectInfo.handleRecord?.getMember(approvalBean.type != 6)
                                    ?.run {
                                        holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = username
                                        holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).loadAvatar(this)
                                    }

                            // The finance state text picks the badge background below and is also
                            // shown as the badge text.
                            var financeState = approvalBean.getFinanceState()
                            holder.containerView.findViewById<TextView>(R.id.txtPass).visibility = if (isNextNodeSkipped) View.GONE else View.VISIBLE
                            holder.containerView.findViewById<TextView>(R.id.txtProcessState).visibility = View.GONE
                            holder.containerView.findViewById<TextView>(R.id.txtPass).text = financeState
                            holder.containerView.findViewById<TextView>(R.id.txtTime).text = ""
                            // Completed states get a green badge with the handle time, pending
                            // states get blue or gray, "已驳回" gets red with the handle time, and
                            // any other text gets gray.
                            holder.containerView.findViewById<TextView>(R.id.txtPass).background = when (financeState) {

                                "已开票", "已批准", "已收款",
                                "已盖章", "已确认" -> {
                                    val string = approvalBean.projectInfo.handleRecord?.handleTime?.replace("T", " ")?.replace("-", ".")
                                    // After "T" becomes a space and "-" becomes ".", the first 16
                                    // characters are kept, so a "yyyy-MM-ddTHH:mm:ss" value turns
                                    // into "yyyy.MM.dd HH:mm"; shorter strings and null pass
                                    // through unchanged.
                                    holder.containerView.findViewById<TextView>(R.id.txtTime).text = if (string == null || string.length < 16) string else string.subSequence(0, 16)
                                    mContext.getDrawable(R.drawable.common_filter_child_green_background)
                                }
                                "待开票", "待批准", "待收款",
                                "待盖章", "待确认" -> {
                                    // A pending badge is blue only when getCurrentStep found no
                                    // active or rejected node (step equals node count); otherwise
                                    // it is gray.
                                    if (currentStep == approvalBean.approvalProcessBeen.size)
                                        mContext.getDrawable(R.drawable.common_filter_child_blue_background)
                                    else {
                                        mContext.getDrawable(R.drawable.common_filter_child_gray_background)
                                    }
                                }
                                "已驳回" -> {
                                    val string = approvalBean.projectInfo.handleRecord?.handleTime?.replace("T", " ")?.replace("-", ".")
                                    holder.containerView.findViewById<TextView>(R.id.txtTime).text = if (string == null || string.length < 16) string else string.subSequence(0, 16)
                                    mContext.getDrawable(R.drawable.common_filter_child_red_background)
                                }
                                else -> {
                                    mContext.getDrawable(R.drawable.common_filter_child_gray_background)

                                }
                            }
                            // run on the nullable remark: both the description and the padding
                            // divider show only when the remark is non-empty.
                            approvalBean.projectInfo.handleRecord?.remark.run {
                                holder.containerView.findViewById<TextView>(R.id.txtDescription).text = this
                                if (!this.isNullOrEmpty()) {
                                    holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility = View.VISIBLE

                                } else {
                                    holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility = View.GONE
                                }
                                // The "more users" group never appears on the handle-record row.
                                holder.containerView.findViewById<Group>(R.id.group_more).visibility = View.GONE
                                if (!this.isNullOrEmpty()) {
                                    holder.containerView.findViewById<View>(R.id.divider_padding).visibility = View.VISIBLE
                                } else {
                                    holder.containerView.findViewById<View>(R.id.divider_padding).visibility = View.GONE
                                }

                                // The file list is emptied first because recycled holders keep the
                                // views added by their previous bind.
                                holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).apply {
                                    if (this.childCount != 0) {
                                        removeAllViews()
                                    }
                                    approvalBean.projectInfo.handleRecord?.fileList?.forEach { fileBean ->
                                        holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).let {
                                            // Each attachment row is inflated without a parent and
                                            // then added to llFileList, with its click routed
                                            // through fileItemClickListener along with the handle
                                            // record.
                                            LayoutInflater.from(it.context).inflate(R.layout.item_view_approval_file_detail, null).let { view ->
                                                view.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(fileBean.fileBean)
                                                view.findViewById<TextView>(R.id.txtFileName).text = fileBean.name
                                                holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).addView(view)
                                                view.singleClick(fileItemClickListener(fileBean=fileBean,adapter = this@ApprovalContentAdapter,holder = holder,approveRecord = approvalBean.projectInfo.handleRecord))
                                            }
                                        }
                                    }
                                }

                            }

                        }
                    }
                    else -> {
                        // This index is within 0 until processBeans.size, so the direct list
                        // access cannot go out of range.
                        val processBean = processBeans[childPosition]
                        // The node's state name selects the card form: a finished single card, a
                        // pending single or multi-user card, or the initiator/no-approval form in
                        // showNodeInfo.
                        when (processBean.processStateName) {
                            "已通过", "已驳回" -> {
                                holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).visibility = View.VISIBLE
                                holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).visibility = View.GONE
                                // Finished nodes always show their badge, whatever
                                // isNextNodeSkipped says.
                                holder.containerView.findViewById<TextView>(R.id.txtPass).visibility = View.VISIBLE
                                holder.containerView.findViewById<TextView>(R.id.txtProcessState).visibility = View.GONE
                                holder.containerView.findViewById<TextView>(R.id.txtPass).text = processBean.processStateName
                                if (processBean.processStateName == "已通过")
                                    holder.containerView.findViewById<TextView>(R.id.txtPass).background = mContext.getDrawable(R.drawable.common_filter_child_green_background)
                                else {
                                    holder.containerView.findViewById<TextView>(R.id.txtPass).background = mContext.getDrawable(R.drawable.common_filter_child_red_background)

                                }
                                // Avatar, name and time come from approveUser; when it is null
                                // those views keep whatever the holder showed before.
                                processBean.approveUser?.let { approver ->
                                    val member = approver.member
                                    holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).loadAvatar(member)
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = approver.username
                                    holder.containerView.findViewById<TextView>(R.id.txtTime).text = approver.time?.replace("T", " ")?.replace("-", ".")?.let { if (it.length < 16) it else it.subSequence(0, 16) }
                                }
                                var isShowDescription = false
                                val description = processBean.approveUser?.description
                                if (!description.isNullOrEmpty()) {
                                    isShowDescription = true
                                    holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility = View.VISIBLE
                                    holder.containerView.findViewById<TextView>(R.id.txtDescription).text = description
                                } else {
                                    holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility = View.GONE
                                }

                                // A non-empty users list shows "还有N人参与审批" with N equal to
                                // users.size and enables the item view.
                                var isHasUsers = false
                                if (processBean.users.isNullOrEmpty()) {
                                    holder.containerView.findViewById<Group>(R.id.group_more).visibility = View.GONE

                                } else {
                                    isHasUsers=true
                                    holder.containerView.findViewById<Group>(R.id.group_more).visibility = View.VISIBLE
                                    holder.containerView.findViewById<TextView>(R.id.txtHasNumber).text = "还有${processBean.users!!.size}人参与审批"
                                    holder.itemView.isEnabled=true
                                }
                                // The padding divider appears when at least one of the description
                                // or the extra-users line is shown.
                                if(!isShowDescription&&!isHasUsers){
                                    holder.containerView.findViewById<View>(R.id.divider_padding).visibility=View.GONE
                                }else {
                                    holder.containerView.findViewById<View>(R.id.divider_padding).visibility=View.VISIBLE
                                }
                                // The click handler is rebuilt on each bind so it captures this
                                // row's node and its current skip flag.
                                holder.itemView.singleClick(approvedClickListener(processBean = processBean,adapter = this@ApprovalContentAdapter,holder = holder,isNextNodeSkipped = isNextNodeSkipped))
                            }
                            "待处理", "处理中" -> {
                                // More than one user switches to the multi-approver card with an
                                // avatar flow; zero or one user (or null users) uses the single
                                // card.
                                if (processBean.users?.size ?: 0 > 1) {
                                    holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).visibility = View.GONE
                                    holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).visibility = View.VISIBLE
                                    processBean.approveUser?.let {
                                        // The flow's avatars, the finance-name hiding and the
                                        // state text are set only when approveUser is non-null,
                                        // even though the avatars themselves come from users.
                                        holder.containerView.findViewById<FlowLayout>(R.id.fl_images).setDatas(getImages(processBean.users,holder))
                                        holder.containerView.findViewById<TextView>(R.id.txtFinanceName).visibility = View.GONE
                                        // The state text shows unless this row is past the active
                                        // point.
                                        holder.containerView.findViewById<TextView>(R.id.txtApprovalState).visibility = if (isNextNodeSkipped) View.GONE else View.VISIBLE
                                        holder.containerView.findViewById<TextView>(R.id.txtApprovalState).text = processBean.processStateName
                                    }


                                    // "处理中" gets a blue badge and "待处理" a gray one; the
                                    // single-user card below uses the same colors.
                                    if (processBean.processStateName == "处理中")
                                        holder.containerView.findViewById<TextView>(R.id.txtApprovalState).background = mContext.getDrawable(R.drawable.common_filter_child_blue_background)
                                    else {
                                        holder.containerView.findViewById<TextView>(R.id.txtApprovalState).background = mContext.getDrawable(R.drawable.common_filter_child_gray_background)
                                    }

                                    if (isNextNodeSkipped && processBean.users.isNullOrEmpty()) {
                                        holder.containerView.findViewById<IconFontTextView>(R.id.icon_detail).visibility = View.GONE

                                    } else {
                                        holder.containerView.findViewById<IconFontTextView>(R.id.icon_detail).visibility = View.VISIBLE

                                    }
                                    // Receives the node, the adapter, the holder and the skip flag
                                    // captured at this bind.
                                    holder.itemView.singleClick(multiApproverClickListener(processBean = processBean,
                                            adapter = this@ApprovalContentAdapter,
                                            holder = holder,
                                            isNextNodeSkipped = isNextNodeSkipped))

                                } else {

                                    holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).visibility = View.VISIBLE
                                    holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).visibility = View.GONE
                                    // Like the multi card, a pending single-user badge is hidden
                                    // for rows past the active point.
                                    holder.containerView.findViewById<TextView>(R.id.txtPass).visibility = if (isNextNodeSkipped) View.GONE else View.VISIBLE
                                    holder.containerView.findViewById<TextView>(R.id.txtProcessState).visibility = View.GONE
                                    holder.containerView.findViewById<TextView>(R.id.txtPass).text = processBean.processStateName
                                    if (processBean.processStateName == "处理中")
                                        holder.containerView.findViewById<TextView>(R.id.txtPass).background = mContext.getDrawable(R.drawable.common_filter_child_blue_background)
                                    else {
                                        holder.containerView.findViewById<TextView>(R.id.txtPass).background = mContext.getDrawable(R.drawable.common_filter_child_gray_background)
                                    }

                                    // Only the first user supplies the avatar, name and time; with
                                    // no users these views are left unchanged.
                                    processBean.users?.firstOrNull().let { bean->
                                        bean?.let {
                                            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).loadAvatar(it)
                                            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = it.username
                                            holder.containerView.findViewById<TextView>(R.id.txtTime).text = it.time?.replace("T", " ")?.replace("-", ".")?.let { string -> if (string.length < 16) string else string.subSequence(0, 16) }
                                        }
                                    }


                                    // The description also comes only from the first user, and it
                                    // alone drives the padding divider because group_more is
                                    // hidden in this form.
                                    var isShowDescroption = false
                                    processBean.users?.firstOrNull().let { bean->
                                        if (!bean?.description.isNullOrEmpty()) {
                                            holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility= View.VISIBLE
                                            holder.containerView.findViewById<TextView>(R.id.txtDescription).text=bean?.description
                                            isShowDescroption=true
                                        } else {
                                            holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility= View.GONE
                                        }
                                    }


                                    holder.containerView.findViewById<Group>(R.id.group_more).visibility = View.GONE

                                    if(isShowDescroption){
                                        holder.containerView.findViewById<View>(R.id.divider_padding).visibility=View.VISIBLE
                                    }else {
                                        holder.containerView.findViewById<View>(R.id.divider_padding).visibility=View.GONE
                                    }
                                    // The tap opens the member list built from all of this node's
                                    // users, and does nothing when there are none.
                                    holder.itemView.singleClick {
                                        val users = processBean.users
                                        if (!users.isNullOrEmpty()) {
                                            mContext.startActivity(ProjectMemberNoOperationActivity.open(mContext, MemberBeanToChilden(users, holder)))
                                        }
                                    }

                                }
                            }
                            "发起审批", "无需审批" ->{
                                // The state name is shown in txtProcessState instead of the badge,
                                // with the approver and users taken from this node.
                                showNodeInfo(holder,
                                        processBean.processStateName,
                                        processBean.approveUser,
                                        processBean.users)
                            }


                        }

                    }


                }


            }
            R.layout.pay_approve_child -> {
                // Titles are numbered from 1, so the first expense row reads "支出明细(1)".
                holder.containerView.findViewById<TextView>(R.id.txtPayDetailTitleKey).text = "支出明细" + "(" + (childPosition + 1) + ")"
                holder.containerView.findViewById<TextView>(R.id.txtPayTypeKey).text = "支出类型："
                holder.containerView.findViewById<TextView>(R.id.txtPayTypeValue).text = expendDetailList[childPosition].expendTypeName

                holder.containerView.findViewById<TextView>(R.id.txtPayAmountKey).text ="支出金额："
                // The amount is formatted by FormatNumber.addThousandMoneySeparator before
                // display.
                holder.containerView.findViewById<TextView>(R.id.txtPayAmountValue).text = FormatNumber.addThousandMoneySeparator(expendDetailList[childPosition].amount)

                holder.containerView.findViewById<TextView>(R.id.txtPayRemarkKey).text = "备注："
                // An empty or null remark is shown as "无".
                holder.containerView.findViewById<TextView>(R.id.txtPayRemarkValue).text = expendDetailList[childPosition].remark.let { if (it.isNullOrEmpty()) "无" else it }
                // Only the first expense row shows the divider under the section title.
                if(0==childPosition){
                    holder.containerView.findViewById<View>(R.id.divider_pay_child_title).visibility=View.VISIBLE
                }else {
                    holder.containerView.findViewById<View>(R.id.divider_pay_child_title).visibility=View.GONE
                }
                // The last expense row drops its bottom divider only when no file group follows.
                if(childPosition==expendDetailList.size-1&&approvalBean.files.isEmpty()){
                    holder.containerView.findViewById<View>(R.id.divider_pay_child).visibility=View.GONE
                }else {
                    holder.containerView.findViewById<View>(R.id.divider_pay_child).visibility=View.VISIBLE
                }

            }
        }

    }

    /**
     * Footers use a fixed layout and need no data binding.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

    /**
     * Binds the single-card form for nodes whose state is shown as plain text ("发起审批" or "无需审批"),
     * so the colored badge is hidden and txtProcessState is shown instead.
     */
    private fun showNodeInfo(holder: CacheViewHolder, stateName: String, approveUser: ApproveUserBean?, users: List<MemberBean>?) {

        holder.containerView.findViewById<ConstraintLayout>(R.id.layoutProcessContent).visibility = View.VISIBLE
        holder.containerView.findViewById<LinearLayout>(R.id.layoutMoreProcessContent).visibility = View.GONE
        holder.containerView.findViewById<TextView>(R.id.txtPass).visibility = View.GONE
        holder.containerView.findViewById<TextView>(R.id.txtProcessState).visibility = View.VISIBLE
        holder.containerView.findViewById<TextView>(R.id.txtProcessState).text = stateName
        // The approver's time goes through the same formatting as the other rows: "T" becomes a
        // space, "-" becomes ".", and the result is cut to 16 characters.
        approveUser?.let { approver ->
            val member = approver.member
            holder.containerView.findViewById<IconFontTextView>(R.id.iftProcessAvatar).loadAvatar(member)
            holder.containerView.findViewById<TextView>(R.id.txtProcessUsername).text = approver.username
            holder.containerView.findViewById<TextView>(R.id.txtTime).text = approver.time?.replace("T", " ")?.replace("-", ".")?.let { string -> if (string.length < 16) string else string.subSequence(0, 16) }
        }
        // The divider state is built from two flags, the approver's description and the presence
        // of other users, and the divider shows when either is true.
        var isShowDescroption= false
        if (!approveUser?.description.isNullOrEmpty()) {
            holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility=View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtDescription).text=approveUser?.description
            isShowDescroption=true
        }else {
            holder.containerView.findViewById<TextView>(R.id.txtDescription).visibility=View.GONE
        }

        // Any non-empty users list also enables the item view, so the tap below can open the
        // member list.
        var isHasUsers=false
        if (users.isNullOrEmpty()) {
            holder.containerView.findViewById<Group>(R.id.group_more).visibility = View.GONE

        } else {
            isHasUsers=true
            holder.containerView.findViewById<Group>(R.id.group_more).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtHasNumber).text = "还有${users.size}人参与审批"
            holder.itemView.isEnabled=true
        }

        if(!isShowDescroption&&!isHasUsers){
            holder.containerView.findViewById<View>(R.id.divider_padding).visibility=View.GONE
        }else {
            holder.containerView.findViewById<View>(R.id.divider_padding).visibility=View.VISIBLE
        }
        // The listener is set on every bind and captures this call's users list; it does nothing
        // when that list is null or empty.
        holder.itemView.singleClick {
            if (!users.isNullOrEmpty()) {
                mContext.startActivity( ProjectMemberNoOperationActivity.open(mContext, MemberBeanToChilden(users,holder)))
            }
        }
    }

     /**
      * Converts members into the child entries shown on the member-list screen, applying the same
      * avatar, label and color rules as getImages so both views show a person the same way.
      */
     internal fun MemberBeanToChilden(users: List<MemberBean>, holder: CacheViewHolder) :ArrayList<MemberBeanChildren>{
        val childrenMemberBean = ArrayList<MemberBeanChildren>()
        users.forEach {
            // Checks run in a fixed order: a member with workForce false is marked "离职" even if
            // isCoWork is true. For example, member ID 42 with workForce false gets url "离职42",
            // label "离职" and flag 6.
            val url = if (!it.workForce) {
                "离职"+it.id
            } else if (it.isCoWork) {
                "合作"+it.id
            } else {
                // A non-empty avatar containing either of the two fixed URLs is replaced by the
                // member ID; an empty or null avatar also falls back to the ID.
                if (!it.avatar.isNullOrEmpty()) {
                    if("https://storage.example/default_avatar.png" in it.avatar!!||"https://static.example/other/default_head.png" in it.avatar!!) it.id else it.avatar
                } else it.id

            }
            val str = if (!it.workForce) {
                "离职"
            } else {
                if (it.isCoWork) {
                    "合作"
                } else it.username
            }
            // Flag 6 marks members with workForce false and flag 5 marks co-work members; everyone
            // else keeps their own colorFlag.
            val flag = if (!it.workForce) {
                6
            } else {
                if (it.isCoWork) 5 else it.colorFlag
            }

            if (url.isNullOrEmpty()||(url!=null&&"https://storage.example/default_avatar.png" in url)||(url!=null&&"https://static.example/other/default_head.png" in url)) {
                holder.containerView.findViewById<FlowLayout>(R.id.fl_images).hashCode()
            }
            // The phone and workForce values are carried over unchanged from the member.
            val memberBeanChildren = MemberBeanChildren(username = str, colorFlag = flag, avatar = url, workForce = it.workForce, phone = it.phone)
            childrenMemberBean.add(memberBeanChildren)
        }

        return childrenMemberBean
    }



    /**
     * Builds the avatar entries for the multi-approver FlowLayout; a null users list returns an
     * empty list.
     */
    private fun getImages(users: List<MemberBean>?,holder: CacheViewHolder): ArrayList<FlowLayout.Datas> {
        val numbers = ArrayList<FlowLayout.Datas>()
        users?.forEach {
            // Same priority as MemberBeanToChilden: the "离职" check comes before "合作", and a normal
            // member falls back from avatar to ID.
            val url = if (!it.workForce) {
                "离职" + it.id
            } else if (it.isCoWork) {
                "合作" + it.id
            } else {
                if (!it.avatar.isNullOrEmpty()) {
                    if ("https://storage.example/default_avatar.png" in it.avatar!! || "https://static.example/other/default_head.png" in it.avatar!!) it.id else it.avatar
                } else it.id
            }
            val str = if (!it.workForce) {
                "离职"
            } else {
                if (it.isCoWork) {
                    "合作"
                } else it.username
            }
            val flag = if (!it.workForce) {
                6
            } else {
                if (it.isCoWork) 5 else it.colorFlag
            }

            if (url.isNullOrEmpty() || (url != null && "https://storage.example/default_avatar.png" in url) || (url != null && "https://static.example/other/default_head.png" in url)) {
                holder.containerView.findViewById<FlowLayout>(R.id.fl_images).hashCode()
            }
            // Each entry carries the url (or the prefixed ID), the label text and the color flag
            // computed above.
            numbers.add(FlowLayout.Datas().apply {
                this.url=url
                this.placeText=str
                this.color=flag
            })

      }
      return numbers
    }
    /**
     * Returns the index of the process node that is currently active or rejected, or the node
     * count when there is none. For example, among four nodes where only index 2 has processType 1
     * and state "1", the result is 2; with no match the result is 4.
     */
    private fun getCurrentStep() = approvalBean.approvalProcessBeen.run {
        var processStep = size
        // The loop does not stop early, so when several nodes match, the last matching index wins.
        forEachIndexed { index, multiApproverBean ->
            when {
                multiApproverBean.processType == 1 && multiApproverBean.state == "1" -> processStep = index

                // A rejected node counts as the current step just like an active one, and it also
                // sets isReject.
                multiApproverBean.processType == 1 && multiApproverBean.state == "3" -> {
                    //审批被驳回时
                    processStep = index
                    isReject = true
                }
            }
        }
        return@run processStep
    }
}
