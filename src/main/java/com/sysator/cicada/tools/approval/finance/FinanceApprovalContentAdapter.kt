/*
 * Feeds a grouped RecyclerView that shows one finance approval in five fixed groups: a header with
 * the initiator and the overall state, key/value detail rows, expense detail cards, attached
 * files, a single project row with an optional conflict marker, and the approval process list that
 * ends in a result row. Assigning approvalBean copies its derived lists into the adapter. Counts,
 * header flags and view types are then computed from those lists and from the constructor's type
 * code on every call. View types are layout resource ids, so the layout getters return them
 * unchanged. Click handlers for files and the conflict link are wired once in onViewHolderCreated
 * and read approvalBean when clicked, while row content is filled in the bind methods.
 */
package com.sysator.cicada.tools.approval.finance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.MemberBeanChildren
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.member.show.ProjectMemberNoOperationActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.ApproveUserBean
import com.sysator.cicada.tools.approval.content.ConflictInfoActivity
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.images.FlowLayout
import kotlinx.android.synthetic.main.header_approval_content_first.view.*
import kotlinx.android.synthetic.main.item_approval_content.view.*
import kotlinx.android.synthetic.main.item_approval_process.view.*
import kotlinx.android.synthetic.main.item_approval_project_content.view.*
import kotlinx.android.synthetic.main.item_view_approval_file.view.*
import kotlinx.android.synthetic.main.pay_approve_child.view.*

/**
 * @desc: FinanceApprovalContentAdapter
 */
class FinanceApprovalContentAdapter constructor(context: Context, val type: Int) :
    GroupedRecyclerViewAdapter(context) {

    // Single source of data for the adapter. The setter rebuilds the three cached lists from the
    // new bean, using the constructor's type for the detail rows. It does not notify the adapter,
    // so the caller must refresh the list after assigning it. The file list and process list are
    // not cached and are read from the bean directly.
    internal var approvalBean: FinanceContentBean = FinanceContentBean()
        set(value) {
            field = value
            // Each cache is cleared before it is refilled, so assigning a second bean replaces the
            // old rows instead of appending to them.
            detailInfo.clear()
            detailInfo.addAll(value.toList(type))
            projectInfo.clear()
            projectInfo.addAll(value.projectInfoList())
            expendDetailList.clear()
            expendDetailList.addAll(value.expendDetailList)
        }

    // Key/value rows for group 0 and project rows for group 3. Both are rebuilt only by the
    // approvalBean setter.
    private val detailInfo = arrayListOf<Pair<String, String>>()
    private val projectInfo = arrayListOf<Pair<String, String>>()

    //支出明细
    private val expendDetailList = arrayListOf<FormatPayDetail>()

    // Group order is fixed: 0 detail rows, 1 expense details, 2 attached files, 3 the project row,
    // 4 process nodes plus one result row. Every switch on groupPosition below relies on this
    // order.
    override fun getGroupCount(): Int = 5

    // Counts come from the cached lists or from the bean. Any group index outside 0..4 throws,
    // which matches the fixed count of five.
    override fun getChildrenCount(groupPosition: Int): Int = when (groupPosition) {
        0 -> detailInfo.size
        1 -> expendDetailList.size
        2 -> approvalBean.fileList.size
        // The project group has exactly one row, even when the project info is incomplete; the
        // bind method then shows placeholders.
        3 -> 1
        // One row per process node, plus one final row for the result. For example, three nodes
        // give 4 children: positions 0–2 are nodes and position 3 is the result row. With no
        // approvalInfo the group still has the single result row.
        4 -> 1 + (approvalBean.approvalInfo?.approvalProcessBeen?.size ?: 0)
        else -> throw IllegalStateException("getChildrenCount():1")
    }

    // Groups 0 and 4 always show a header. Groups 1 and 2 show one only when they have rows, so an
    // empty expense or file section takes no space. onBindChildViewHolder also checks these flags
    // to decide where dividers go.
    override fun hasHeader(groupPosition: Int): Boolean = when (groupPosition) {
        0 -> true
        1 -> getChildrenCount(groupPosition) != 0
        2 -> getChildrenCount(groupPosition) != 0
        3 -> (getChildrenCount(groupPosition) != 0)
        4 -> true
        else -> false
    }

    // Only the project group and the process group get a footer.
    override fun hasFooter(groupPosition: Int): Boolean = when (groupPosition) {
        3, 4 -> true
        else -> false
    }


    // Header content depends on the header view type of the group, which is looked up through its
    // adapter position.
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        val layoutPosition = getPositionForGroupHeader(groupPosition)
        when (getItemViewType(layoutPosition)) {
            R.layout.header_approval_content_first -> {
                // The initiator comes from the bean. The name reads as the first-person label when
                // the initiator is the logged-in session user; otherwise it is the member's
                // username. The approval type name from getTypeName follows it.
                val member = approvalBean.getMember()
                holder.containerView.iftAvatar.loadAvatar(member)
                holder.containerView.txtUsername.text =
                    "${if (SessionProvider.get().userId == member.id) "我" else member.username}发起了${getTypeName()}审批"
                //审批状态
                holder.containerView.txtState.text = approvalBean.getFinanceState(type)
                //根据处理状态设置是否显示
                holder.containerView.txtState.visibility =
                    if (approvalBean.handleRecord?.status == 3 || approvalBean.handleRecord?.status == 2) View.GONE else View.VISIBLE
            }
            // Hides this header's view when the group has no rows. This is a second guard on top
            // of hasHeader returning false for empty groups 1 and 2.
            R.layout.header_approval_content_second -> {    //空判断
                holder.itemView.visibility =
                    if (getChildrenCount(groupPosition) != 0) View.VISIBLE else View.GONE
            }
        }
    }

    // Maps the constructor's type code (4 to 8) to the label used in the header sentence. Any
    // other code yields an empty label, so the sentence simply has no type name.
    private fun getTypeName(): String = when (type) {
        4 -> "用章"
        5 -> "合同"
        6 -> "发票"
        7 -> "收款"
        8 -> "支出"
        else -> ""
    }


    // Footers are static layouts, so there is nothing to bind.
    override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {

    }

    // Binds one row. The branch is chosen by child view type, and that type is fixed per group by
    // getChildViewType.
    override fun onBindChildViewHolder(
        holder: CacheViewHolder, groupPosition: Int, childPosition: Int,
    ) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_approval_content -> {
                // Detail rows are read by index from the detailInfo cache, so childPosition must
                // be below detailInfo.size. getChildrenCount for group 0 guarantees this.
                holder.containerView.txtKey.text = detailInfo[childPosition].first
                holder.containerView.txtValue.text = detailInfo[childPosition].second
                //判断是否显示分割线
                if (childPosition == getChildrenCount(groupPosition) - 1
                    && !hasHeader(1)
                    && !hasHeader(2)
                ) {
                    // The bottom divider appears only under the last detail row, and only when no
                    // expense or file section follows. hasHeader(1) and hasHeader(2) are false
                    // exactly when those groups are empty.
                    holder.containerView.bottom_view.visibility = View.VISIBLE
                } else {
                    holder.containerView.bottom_view.visibility = View.GONE
                }
            }
            R.layout.pay_approve_child -> {
                // Items are numbered from 1, so childPosition 0 is labelled (1).
                holder.containerView.txtPayDetailTitleKey.text = "支出明细(${childPosition + 1})"
                holder.containerView.txtPayTypeKey.text = "支出类型："
                holder.containerView.txtPayTypeValue.text = expendDetailList[childPosition].expendTypeName
                holder.containerView.txtPayAmountKey.text = "支出金额："
                // The amount is formatted with thousands separators by FormatNumber.
                holder.containerView.txtPayAmountValue.text = FormatNumber.addThousandMoneySeparator(expendDetailList[childPosition].amount)
                holder.containerView.txtPayRemarkKey.text = "备注："
                // An empty or null remark shows the fixed placeholder text instead of a blank
                // value.
                holder.containerView.txtPayRemarkValue.text = if (expendDetailList[childPosition].remark.isNullOrEmpty()) "无" else expendDetailList[childPosition].remark
                //分割线
                holder.containerView.divider_pay_child_title.isVisible = childPosition < 1
                // The trailing divider is hidden only on the last expense card when no file
                // section follows. Every other card keeps it, so the cards stay separated.
                holder.containerView.divider_pay_child.isVisible = !(childPosition == expendDetailList.size-1 && approvalBean.fileList.isEmpty())
            }
            //相关资料(BottomView)
            R.layout.item_view_approval_file -> {
                // The bottom spacer shows only on the last file row. Example: with 3 files, only
                // childPosition 2 gets it.
                holder.containerView.findViewById<View>(R.id.bottom).isVisible = getChildrenCount(groupPosition) - 1 == childPosition
                holder.containerView.iftIcon.loadFileIcon(approvalBean.fileList[childPosition].fileBean)
                holder.containerView.txtFileName.text = approvalBean.fileList[childPosition].name
            }
            //项目信息与项目编码
            R.layout.item_approval_project_content -> {
                // Expects exactly three project entries: index 0 is the name row and index 1 is
                // the number row. The second value of index 2 is the first argument passed to the
                // project detail screen. Any other size shows placeholder labels and sets no click
                // action.
                if (projectInfo.size == 3) {
                    holder.containerView.txtName.text = projectInfo[0].first
                    holder.containerView.txtNameValue.text = projectInfo[0].second
                    holder.containerView.txtNumber.text = projectInfo[1].first
                    holder.containerView.txtNumberValue.text = projectInfo[1].second
                    //点击
                    holder.itemView.singleClick {
                        // The lambda reads projectInfo when it is clicked, so it uses the list
                        // that is current at that moment.
                        ProjectDetailInterceptor.goProjectDetailActivity(mContext, projectInfo[2].second, projectInfo[1].second)
                    }
                } else {
                    holder.containerView.txtName.text = "项目名称："
                    holder.containerView.txtNameValue.text = "无"
                    holder.containerView.txtNumber.text = "项目编号："
                    holder.containerView.txtNumberValue.text = "无"
                }
                //特定审批类型显示利益冲突信息
                val approveType = approvalBean.approvalInfo?.approveType
                // The conflict row is shown only for approveType 1, 6 or 8. For every other type,
                // or when approvalInfo is null, it is hidden.
                if (approveType == 1 || approveType == 8 || approveType == 6) {
                    holder.containerView.llConflictGroup.visibility = View.VISIBLE
                    // The text is cleared first; the marker is then rendered through setIcon with
                    // the chosen icon resource.
                    holder.containerView.iftConflictValue.text = null
                    // approvalInfo must be non-null inside this branch; a null value makes
                    // hasConflict() unreachable and throws.
                    val hasConflict: Boolean = approvalBean.approvalInfo?.hasConflict()
                        ?: throw NullPointerException()
                    val color: Int
                    val iconId: Int
                    // No conflict gives the colorRight color and its icon; a conflict gives
                    // colorError and a different icon.
                    if (!hasConflict) {
                        color = R.color.colorRight
                        iconId = R.string.icon_ocr_upload
                    } else {
                        color = R.color.colorError
                        iconId = R.string.icon_about_app
                    }
                    holder.containerView.iftConflictValue.setTextColor(ContextCompat.getColor(mContext, color))
                    holder.containerView.iftConflictValue.setIcon(
                        0,
                        14,
                        iconId
                    )
                } else {
                    holder.containerView.llConflictGroup.visibility = View.GONE
                }
            }

            // Rows 0..size-1 are process nodes and row size is the result row; see
            // getChildrenCount(4).
            R.layout.item_approval_process -> {
                //审批流程
                val approvalProcessBeen = approvalBean.approvalInfo?.approvalProcessBeen
                // The holder may be recycled from another row. Clearing the click listener and the
                // file list first keeps an old click action or old attachments from showing on
                // this row.
                holder.itemView.setOnClickListener(null)
                (holder.containerView.llFileList as LinearLayoutCompat).removeAllViews()
                // The connector view at the top shows only on the first row of the timeline.
                holder.containerView.view.visibility = if (childPosition == 0) View.VISIBLE else View.GONE
                if (approvalProcessBeen != null) {
                    if (childPosition in approvalProcessBeen.indices) {
                        val processBean = approvalProcessBeen[childPosition]
                        // The branch is chosen by the node's state name string. A name that
                        // matches no branch leaves the views as the reset above left them.
                        when (processBean.processStateName) {
                            "处理中", "待处理" -> {
                                //待处理的流程[多人]
                                if ((processBean.users?.size ?: 0) > 1) {
                                    holder.containerView.layoutProcessContent.visibility = View.GONE
                                    holder.containerView.layoutMoreProcessContent.visibility = View.VISIBLE
                                    // The avatar strip and the state label are filled only when
                                    // approveUsers is present, even though the avatars themselves
                                    // are built from users.
                                    if (processBean.approveUsers != null) {
                                        //设置流程头像
                                        holder.containerView.fl_images.setDatas(getImages(processBean.users, holder))
                                        holder.containerView.txtFinanceName.visibility = View.GONE
                                        holder.containerView.txtApprovalState.visibility = View.VISIBLE
                                        holder.containerView.txtApprovalState.text = processBean.processStateName
                                    }
                                    //设置状态
                                    holder.containerView.txtApprovalState.background =
                                        if (processBean.processStateName == "处理中")
                                            mContext.getDrawable(R.drawable.common_filter_child_blue_background)
                                        else mContext.getDrawable(R.drawable.common_filter_child_gray_background)
                                    //设置更多按钮
                                    holder.containerView.icon_detail.visibility = if (processBean.users?.isNotEmpty() == true) View.VISIBLE else View.GONE
                                    // Tapping opens the read-only member list built from this
                                    // node's users. Nothing happens when the list is empty.
                                    holder.itemView.singleClick {
                                        if (!processBean.users.isNullOrEmpty()) {
                                            mContext.startActivity(
                                                ProjectMemberNoOperationActivity.open(
                                                    mContext,
                                                    MemberBeanToChilden(processBean.users!!, holder)
                                                )
                                            )
                                        }
                                    }
                                } else {
                                    //待处理的流程[1人]
                                    holder.containerView.layoutProcessContent.visibility = View.VISIBLE
                                    // Single-user pending node: the card shows the state in
                                    // txtPass, and txtProcessState is hidden.
                                    holder.containerView.layoutMoreProcessContent.visibility = View.GONE

                                    holder.containerView.txtPass.visibility = View.VISIBLE
                                    holder.containerView.txtProcessState.visibility = View.GONE
                                    //设置状态
                                    holder.containerView.txtPass.text = processBean.processStateName
                                    holder.containerView.txtPass.background =
                                        if (processBean.processStateName == "处理中")
                                            mContext.getDrawable(R.drawable.common_filter_child_blue_background)
                                        else mContext.getDrawable(R.drawable.common_filter_child_gray_background)
                                    //头像
                                    val approveUsers: MemberBean? = processBean.users?.getOrNull(0)
                                    if (approveUsers != null) {
                                        holder.containerView.iftProcessAvatar.loadAvatar(approveUsers)
                                        //用户名称
                                        holder.containerView.txtProcessUsername.text =
                                            approveUsers.username
                                        //时间
                                        holder.containerView.txtTime.text =
                                            approveUsers.time?.replace("T", " ")?.replace("-", ".") ?: ""
                                    }
                                    //设置审批描述
                                    if (approveUsers?.description.isNullOrEmpty()) {
                                        holder.containerView.txtDescription.visibility = View.GONE
                                        holder.containerView.divider_padding.visibility = View.GONE
                                    } else {
                                        holder.containerView.txtDescription.visibility = View.VISIBLE
                                        holder.containerView.txtDescription.text =
                                            approveUsers?.description
                                        holder.containerView.divider_padding.visibility = View.VISIBLE
                                    }

                                    // The "more participants" group is not shown for pending
                                    // single-user nodes.
                                    holder.containerView.group_more.visibility = View.GONE
                                }
                            }

                            "已通过", "已驳回" -> {
                                // Finished nodes always use the single card, whatever the number
                                // of users.
                                holder.containerView.layoutProcessContent.visibility =
                                    View.VISIBLE
                                holder.containerView.layoutMoreProcessContent.visibility =
                                    View.GONE
                                holder.containerView.txtPass.visibility = View.VISIBLE
                                holder.containerView.txtProcessState.visibility = View.GONE
                                //设置状态
                                holder.containerView.txtPass.text = processBean.processStateName
                                holder.containerView.txtPass.background =
                                    if (processBean.processStateName == "已通过")
                                        // The passed state gets green; the rejected state gets
                                        // red.
                                        mContext.getDrawable(R.drawable.common_filter_child_green_background)
                                    else mContext.getDrawable(R.drawable.common_filter_child_red_background)
                                //头像
                                if (processBean.approveUsers != null) {
                                    //设置头像
                                    holder.containerView.iftProcessAvatar.loadAvatar(
                                        processBean.approveUsers!!.member
                                    )
                                    //用户名称
                                    holder.containerView.txtProcessUsername.text =
                                        processBean.approveUsers!!.username
                                    //时间
                                    holder.containerView.txtTime.text = processBean.approveUsers!!.time
                                        ?.replace("T", " ")?.replace("-", ".").let {
                                            // Keeps the first 16 characters, which cuts off the
                                            // seconds. For example, YYYY.MM.DD hh:mm:ss becomes
                                            // YYYY.MM.DD hh:mm. Shorter or null strings pass
                                            // through unchanged.
                                            if (it != null && it.length >= 16) {
                                                it.subSequence(0, 16)
                                            } else {
                                                it
                                            }
                                        }
                                }
                                //设置审批描述
                                val hasDescription =
                                    processBean.approveUsers?.description.isNullOrEmpty().not()
                                if (hasDescription) {
                                    holder.containerView.txtDescription.visibility = View.VISIBLE
                                    holder.containerView.txtDescription.text =
                                        processBean.approveUsers?.description
                                } else {
                                    holder.containerView.txtDescription.visibility = View.GONE
                                }
                                //有多人时展示
                                val hasMultipeUser = processBean.users?.isNotEmpty() == true
                                if (hasMultipeUser) {
                                    holder.containerView.group_more.visibility = View.VISIBLE
                                    holder.containerView.txtHasNumber.text =
                                        "还有${processBean.users?.size}人参与审批"
                                    // isEnabled is set to true here but never set to false in this
                                    // method. The click action below checks the list itself before
                                    // it opens anything.
                                    holder.itemView.isEnabled = true
                                } else {
                                    holder.containerView.group_more.visibility = View.GONE
                                }
                                //设置分割线
                                holder.containerView.divider_padding.visibility =
                                    if (hasDescription || hasMultipeUser) View.VISIBLE else View.GONE
                                //交互
                                holder.itemView.singleClick {
                                    if (!processBean.users.isNullOrEmpty()) {
                                        mContext.startActivity(
                                            ProjectMemberNoOperationActivity.open(
                                                mContext,
                                                MemberBeanToChilden(processBean.users!!, holder)
                                            )
                                        )
                                    }
                                }
                            }

                            "发起审批", "无需审批" -> {
                                // Start and no-approval nodes are drawn by showNodeInfo. It shows
                                // the state in txtProcessState instead of the coloured txtPass
                                // badge.
                                showNodeInfo(
                                    holder,
                                    processBean.processStateName,
                                    processBean.approveUsers,
                                    processBean.users
                                )
                            }
                        }
                    } else if (childPosition == approvalProcessBeen.size) {
                        //审批结果（反显）

                        holder.containerView.layoutProcessContent.visibility = View.VISIBLE
                        holder.containerView.layoutMoreProcessContent.visibility = View.GONE
                        //处理记录
                        val record = approvalBean.handleRecord
                        if (record != null) {
                            // The flag passed to getMember is true for every type except 4. When
                            // no member is returned, the name and avatar are left unchanged.
                            val member = record.getMember(type != 4)
                            if (member != null) {
                                //用户名称
                                holder.containerView.txtProcessUsername.text = member.username
                                //设置头像
                                holder.containerView.iftProcessAvatar.loadAvatar(member)
                            }
                        }

                        //获取最终状态
                        val financeState = approvalBean.getFinanceState(type)
                        //设置状态
                        holder.containerView.txtPass.visibility = View.VISIBLE
                        holder.containerView.txtProcessState.visibility = View.GONE
                        holder.containerView.txtPass.text = financeState
                        //设置数据
                        holder.containerView.txtTime.text = ""

                        // The when expression returns the drawable for the badge. Finished states
                        // also fill in txtTime from record.handleTime, cut to 16 characters the
                        // same way as the node times. Any state string not listed gets the gray
                        // background.
                        holder.containerView.txtPass.background = when (financeState) {
                            "待收款", "待开票", "待批准" -> {
                                mContext.getDrawable(R.drawable.common_filter_child_blue_background)

                            }

                            "待盖章", "待确认" -> {
                                mContext.getDrawable(R.drawable.common_filter_child_blue_background)

                            }

                            "已盖章", "已确认", "已开票", "已收款", "已批准" -> {
                                val datetime = record?.handleTime?.replace("T", " ")?.replace("-", ".").let {
                                    if (it != null && it.length >= 16) {
                                        it.subSequence(0, 16)
                                    } else {
                                        it
                                    }
                                }
                                //设置审批时间
                                holder.containerView.txtTime.text = datetime
                                mContext.getDrawable(R.drawable.common_filter_child_green_background)
                            }

                            "已驳回" -> {
                                val datetime = record?.handleTime?.replace("T", " ")?.replace("-", ".").let {
                                    if (it != null && it.length >= 16) {
                                        it.subSequence(0, 16)
                                    } else {
                                        it
                                    }
                                }
                                //设置审批时间
                                holder.containerView.txtTime.text = datetime

                                mContext.getDrawable(R.drawable.common_filter_child_red_background)
                            }

                            else -> {
                                mContext.getDrawable(R.drawable.common_filter_child_gray_background)
                            }
                        }
                        //设置审批描述
                        val description = record?.remark

                        holder.containerView.txtDescription.text = description
                        if (description.isNullOrEmpty()) {
                            holder.containerView.txtDescription.visibility = View.GONE
                        } else {
                            holder.containerView.txtDescription.visibility = View.VISIBLE
                        }
                        //设置附件列表
                        holder.containerView.group_more.visibility = View.GONE
                        holder.containerView.divider_padding.visibility =
                            if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
                        // Attachments of the handle record are inflated here as separate child
                        // views, because the result row is not backed by a file list of its own.
                        val fllFileView = holder.containerView.llFileList as LinearLayoutCompat
                        if (fllFileView.childCount != 0) {
                            fllFileView.removeAllViews()
                        }
                        if (record != null) {
                            // Each file gets an inflated row with its icon and name. A null
                            // fileList adds nothing.
                            record.fileList?.forEach { file ->
                                val child = LayoutInflater.from(fllFileView.context).inflate(
                                    R.layout.item_view_approval_file_detail,
                                    null
                                )
                                child.iftIcon.loadFileIcon(file.fileBean)
                                child.txtFileName.text = file.name
                                fllFileView.addView(child)
                                //交互
                                child.singleClick {
                                    // An image opens a one-picture preview at index 0.
                                    // Office-online files open the Excel preview; other OSS files
                                    // open the general preview. Any other file does nothing when
                                    // tapped.
                                    if (file.isImage()) {
                                        val images = arrayListOf(
                                            Picture(
                                                approvalBean.projectId,
                                                file.id,
                                                file.path,
                                                file.name
                                            )
                                        )
                                        mContext.startActivity(ImagePreviewActivity.open(mContext, images, 0, ""))
                                    } else if (file.isOfficeOnline() || file.isOssFile()) {
                                        val intent = if (file.isOfficeOnline()) {
                                            ExcelPreviewActivity.open(mContext, file.fileBean)
                                        } else {
                                            PreviewActivity.open(mContext, file.fileBean)
                                        }
                                        mContext.startActivity(intent)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Fills the single card for start and no-approval nodes. approveUser supplies the avatar,
    // name, cut time and description, while users drives the participant count line and the tap
    // action that opens the member list. With a null approveUser the name, avatar and time views
    // keep their previous content.
    private fun showNodeInfo(
        holder: CacheViewHolder,
        stateName: String,
        approveUser: ApproveUserBean?,
        users: List<MemberBean>?,
    ) {
        holder.containerView.layoutProcessContent.visibility = View.VISIBLE
        holder.containerView.layoutMoreProcessContent.visibility = View.GONE
        holder.containerView.txtPass.visibility = View.GONE
        holder.containerView.txtProcessState.visibility = View.VISIBLE
        holder.containerView.txtProcessState.text = stateName
        if (approveUser != null) {
            //设置头像
            holder.containerView.iftProcessAvatar.loadAvatar(approveUser.member)
            //用户名称
            holder.containerView.txtProcessUsername.text = approveUser.username
            //时间
            holder.containerView.txtTime.text = approveUser.time
                ?.replace("T", " ")?.replace("-", ".").let {
                    if (it != null && it.length >= 16) {
                        it.subSequence(0, 16)
                    } else {
                        it
                    }
                }
        }
        //设置审批描述
        val hasDescription = approveUser?.description.isNullOrEmpty().not()
        if (hasDescription) {
            holder.containerView.txtDescription.visibility = View.VISIBLE
            holder.containerView.txtDescription.text = approveUser?.description
        } else {
            holder.containerView.txtDescription.visibility = View.GONE
        }
        //有多人时展示
        val hasMultipeUser = users.isNullOrEmpty().not()
        if (users.isNullOrEmpty().not()) {
            holder.containerView.group_more.visibility = View.VISIBLE
            holder.containerView.txtHasNumber.text = "还有${users?.size}人参与审批"
            holder.itemView.isEnabled = true
        } else {
            holder.containerView.group_more.visibility = View.GONE
        }
        //设置分割线
        holder.containerView.divider_padding.visibility =
            if (hasDescription || hasMultipeUser) View.VISIBLE else View.GONE
        //交互
        holder.itemView.singleClick {
            if (!users.isNullOrEmpty()) {
                mContext.startActivity(
                    ProjectMemberNoOperationActivity.open(
                        mContext,
                        MemberBeanToChilden(users, holder))
                )
            }
        }
    }

    // Converts members into MemberBeanChildren entries for ProjectMemberNoOperationActivity. Each
    // member gives one entry in the same order. The holder parameter is used only in the hashCode
    // check and does not change the result.
    fun MemberBeanToChilden(
        users: List<MemberBean>,
        holder: CacheViewHolder,
    ): ArrayList<MemberBeanChildren> {
        val list = ArrayList<MemberBeanChildren>()
        users.forEach { bean ->
            val placeText: String?
            val colorFlag: Int
            // Chooses the image key. A member with workForce false gets the departed label prefix
            // plus the id, and a co-work member gets the co-work prefix plus the id. Otherwise the
            // avatar is used, unless it is empty or contains one of the two fixed default-image
            // addresses, in which case the id is used. Example: workForce false and id 42 give the
            // departed prefix followed by 42.
            if (!bean.workForce) {
                //离职
                placeText = "离职${bean.id}"
            } else if (bean.isCoWork) {
                //合作网络
                placeText = "合作${bean.id}"
            } else {
                //入职
                placeText = if (bean.avatar.isNullOrEmpty()) {
                    bean.id
                } else if (bean.avatar!!.contains("https://saas-assets.example/SaaS2017041914184771624.png")) {
                    bean.id
                } else if (bean.avatar!!.contains("https://static.example/other/default_head.png")) {
                    bean.id
                } else {
                    bean.avatar
                }
            }
            //判断离职姓名
            val name: String? = if (!bean.workForce) {
                "离职"
            } else if (bean.isCoWork) {
                "合作"
            } else {
                bean.username
            }
            //离职｜合作
            colorFlag = if (!bean.workForce) {
                6
            } else if (bean.isCoWork) {
                5
            } else {
                bean.colorFlag
            }

            if (placeText.isNullOrEmpty() || placeText.contains("https://saas-assets.example/SaaS2017041914184771624.png")
                || placeText.contains("https://static.example/other/default_head.png")
            ) {
                holder.containerView.fl_images.hashCode()
            }
            // The first argument is always an empty string. The phone and workForce values are
            // copied from the member.
            val item = MemberBeanChildren("", name, colorFlag, placeText, bean.workForce, bean.phone)
            list.add(item)
        }
        return list
    }

    // Builds avatar entries for the FlowLayout strip of a multi-user pending node. It uses the
    // same image key, name and colour rules as MemberBeanToChilden. A null users list gives an
    // empty list.
    private fun getImages(
        users: List<MemberBean>?,
        holder: CacheViewHolder,
    ): ArrayList<FlowLayout.Datas> {
        val list = ArrayList<FlowLayout.Datas>()
        users?.forEach { bean ->
            val placeText: String?
            val colorFlag: Int
            if (!bean.workForce) {
                //离职
                placeText = "离职${bean.id}"
            } else if (bean.isCoWork) {
                //合作网络
                placeText = "合作${bean.id}"
            } else {
                //入职
                placeText = if (bean.avatar.isNullOrEmpty()) {
                    bean.id
                } else if (bean.avatar!!.contains("https://saas-assets.example/SaaS2017041914184771624.png")) {
                    bean.id
                } else if (bean.avatar!!.contains("https://static.example/other/default_head.png")) {
                    bean.id
                } else {
                    bean.avatar
                }
            }
            //判断离职姓名
            val name: String? = if (!bean.workForce) {
                "离职"
            } else if (bean.isCoWork) {
                "合作"
            } else {
                bean.username
            }
            //离职｜合作
            colorFlag = if (!bean.workForce) {
                6
            } else if (bean.isCoWork) {
                5
            } else {
                bean.colorFlag
            }

            if (placeText.isNullOrEmpty() || placeText.contains("https://saas-assets.example/SaaS2017041914184771624.png")
                || placeText.contains("https://static.example/other/default_head.png")
            ) {
                holder.containerView.fl_images.hashCode()
            }
            // url receives the image key (an avatar address or a fallback text), placeText
            // receives the display name, and color receives the colour flag.
            val item = FlowLayout.Datas()
            item.apply {
                url = placeText
                this.placeText = name
                color = colorFlag
            }
            list.add(item)
        }
        return list
    }

    // Header view types are already layout ids (see getHeaderViewType), so the layout is the type
    // itself.
    override fun getHeaderLayout(viewType: Int): Int =
        viewType

    // Footer view type 4 uses the approval footer layout; any other footer type reuses the second
    // header layout.
    override fun getFooterLayout(viewType: Int): Int = when (viewType) {
        4 -> R.layout.layout_approval_footer
        else -> R.layout.header_approval_content_second
    }

    // Child view types are layout ids too (see getChildViewType).
    override fun getChildLayout(viewType: Int): Int =
        viewType


    // Each group has its own header layout. Groups 1 and 2 use different second-header layouts,
    // and an index outside 0..4 throws.
    override fun getHeaderViewType(groupPosition: Int): Int = when (groupPosition) {
        0 -> R.layout.header_approval_content_first
        1 -> R.layout.header_approval_content_second
        2 -> R.layout.header_approval_content_second_2
        3 -> R.layout.header_approval_content_three
        4 -> R.layout.header_approval_content_finance
        else -> throw IllegalStateException("getHeaderViewType():2")
    }

    // Each group has one child layout, so each group holds a single kind of row. Unknown groups
    // throw, as in getChildrenCount.
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int = when (groupPosition) {
        0 -> R.layout.item_approval_content
        1 -> {
            R.layout.pay_approve_child
        }
        2 -> R.layout.item_view_approval_file
        3 -> R.layout.item_approval_project_content
        4 -> R.layout.item_approval_process
        else -> throw IllegalStateException("getChildViewType():1")
    }

    // Runs once per created holder, not once per bind. Anything set here must not depend on which
    // row the holder later shows, so the click handlers look up their data at click time.
    override fun onViewHolderCreated(holder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_approval_content_finance -> {
                // The spacer header of the process group is 7dp tall when group 4 has no rows and
                // 12dp otherwise, converted to pixels by WindowUtils.
                holder.itemView.layoutParams.height =
                    WindowUtils.dip2Px(if (getChildrenCount(4) == 0) 7f else 12f)
                holder.itemView.requestLayout()
            }

            R.layout.item_approval_project_content -> {
                // Opens the conflict details for the current bean. A missing scope or conflict
                // bean falls back to an empty string or a new ConflictBean.
                holder.containerView.txtConflict.singleClick {
                    this.mContext.startActivity(
                        ConflictInfoActivity.open(
                            this.mContext,
                            approvalBean.approvalInfo?.conflictBean?.projectScope ?: "",
                            approvalBean.approvalInfo?.conflictBean ?: ConflictBean()
                        )
                    )
                }
            }

            R.layout.header_approval_content_first -> {
                // Makes the state text bold through its paint, so the layout needs no bold font.
                holder.containerView.findViewById<TextView>(R.id.txtState).paint?.isFakeBoldText =
                    true
            }

            R.layout.item_approval_process -> {
                // Wraps each card's existing background in a rounded shadow drawable. This is done
                // here and not in the bind method, so the background is wrapped only once per
                // holder.
                holder.containerView.layoutProcessContent.background =
                    ShadowDrawableHelper.allRadiusLightDrawable(
                        mContext,
                        holder.containerView.layoutProcessContent.background
                    )
                holder.containerView.layoutMoreProcessContent.background =
                    ShadowDrawableHelper.allRadiusLightDrawable(
                        mContext,
                        holder.containerView.layoutMoreProcessContent.background
                    )
            }

            R.layout.item_view_approval_file -> {
                holder.itemView.singleClick {
                    // The row's child index inside group 2 is found from the holder's current
                    // adapter position at click time, so it stays correct after rows move.
                    val fileBean = approvalBean.fileList[getChildPositionForPosition(2, holder.adapterPosition)]
                    // A file with deleteStatus 1 shows a toast and opens nothing.
                    if (fileBean.deleteStatus == 1) {
                        ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                        return@singleClick
                    }
                    if (fileBean.isImage()) {
                        var index = 0
                        // The preview list holds only files with icon 2000 that can be viewed.
                        // index counts the entries before the one whose id matches the tapped
                        // file.
                        val images = approvalBean.fileList.filter { it.icon == 2000 && it.canView }.map {
                            Picture(
                                approvalBean.projectId,
                                it.id,
                                it.path,
                                it.name
                            )
                        }.run { ArrayList(this) }
                        // The labelled run block lets the lambda stop forEachIndexed at the first
                        // matching id, which keeps index at that entry's position.
                        run breaking@{
                            images.forEachIndexed { _, it ->
                                if (it.id != fileBean.id) index += 1
                                else return@breaking
                            }
                        }
                        mContext.startActivity(ImagePreviewActivity.open(mContext, images, index, ""))
                    } else if (fileBean.isOfficeOnline() || fileBean.isOssFile()) {
                        // Office-online files open the Excel preview, and other OSS files open the
                        // general preview. Files that are neither do nothing when tapped.
                        val intent = if (fileBean.isOfficeOnline()) {
                            ExcelPreviewActivity.open(mContext, fileBean.fileBean)
                        } else {
                            PreviewActivity.open(mContext, fileBean.fileBean)
                        }
                        mContext.startActivity(intent)
                    }

                }
            }
        }

    }
}
