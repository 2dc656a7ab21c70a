/*
 * Binds the status badge, time label and avatar row of one approval-flow node into views the
 * caller supplies. Each method branches first on stage: 0 is the initiating node, and any other
 * value is a later node whose display then depends on the record's result (0, 1 or anything else).
 * A null stage makes each method return without touching its views. Every branch sets visibility,
 * text and background itself, so calling these again on the same views replaces what an earlier
 * call showed. The three bind methods share no state and can be called in any order for a node.
 */
package com.sysator.cicada.cooperate.activity.financedetail

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.entity.ApprovalRecords
import com.sysator.cicada.cooperate.entity.FinanceApprovalStatus
import com.sysator.cicada.utils.ShapeUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

object ApprovalNodeBinder {

    /**
     * The approvalStatus argument is the status of the whole approval and is compared with RECALL.
     * Whether a later node's badge is shown is decided by nodeApproval.result instead.
     */
    fun bindNodeStatusView(
        context: Context,
        stage: Int?,
        approvalStatus: Int?,
        nodeApproval: ApprovalRecords,
        tvNodeStatus: TextView
    ) {
        if (stage == null || approvalStatus == null) {
            return
        }
        if (stage == 0) {
            // 发起节点
            if (approvalStatus == FinanceApprovalStatus.RECALL.status) {
                // 已撤回
                tvNodeStatus.visibility = View.VISIBLE
                tvNodeStatus.text = "已撤回"
                tvNodeStatus.setTextColor(Color.WHITE)
                // The badge is as wide as the text plus 12dp of padding. For example, if the text
                // measures 60px and dip2Px(12f) gives 36, the background is 96px wide and 20dp
                // tall.
                val width =
                    tvNodeStatus.paint.measureText(tvNodeStatus.text?.toString() ?: "") + WindowUtils.dip2Px(
                        12f
                    )
                tvNodeStatus.background = ShapeUtils.createShapeDrawable(
                    WindowUtils.dip2Px(10f),
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.cooperate_color_serious,
                        context.theme
                    ),
                    width.toInt(),
                    WindowUtils.dip2Px(20f)
                )
            } else {
                tvNodeStatus.visibility = View.VISIBLE
                tvNodeStatus.text = "发起审批"
                tvNodeStatus.setTextColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.cooperate_color_text_weak,
                        context.theme
                    )
                )
                // The background must be cleared here because an earlier bind of the same TextView
                // may have set a badge drawable, and that drawable would otherwise stay behind the
                // plain grey text.
                tvNodeStatus.background = null
            }
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the node rows stay aligned
            // when their badges are hidden.
            if (approvalStatus == FinanceApprovalStatus.RECALL.status) {
                // 审批已撤回，后续节点都不展示
                tvNodeStatus.visibility = View.INVISIBLE
            } else {
                if (nodeApproval.result == 0) {
                    // 结果为0的节点不展示状态
                    tvNodeStatus.visibility = View.INVISIBLE
                } else {
                    // 其余节点展示状态
                    tvNodeStatus.visibility = View.VISIBLE
                    // statusColor is passed to getColor as a color resource id, so it must name an
                    // existing color resource or getColor throws Resources.NotFoundException.
                    tvNodeStatus.text = nodeApproval.statusName
                    tvNodeStatus.setTextColor(Color.WHITE)
                    val width =
                        tvNodeStatus.paint.measureText(tvNodeStatus.text?.toString() ?: "") + WindowUtils.dip2Px(
                            12f
                        )
                    tvNodeStatus.background = ShapeUtils.createShapeDrawable(
                        WindowUtils.dip2Px(10f),
                        ResourcesCompat.getColor(
                            context.resources,
                            nodeApproval.statusColor,
                            context.theme
                        ),
                        width.toInt(),
                        WindowUtils.dip2Px(20f)
                    )
                }
            }
        }
    }

    /**
     * The date is assigned before the visibility is decided, so a hidden label still holds the
     * node's updateDate.
     */
    fun bindNodeTimeView(stage: Int?, nodeApproval: ApprovalRecords, tvTime: TextView) {
        if (stage == null) {
            return
        }
        tvTime.text = nodeApproval.updateDate
        if (stage == 0) {
            // 发起节点都展示时间
            tvTime.visibility = View.VISIBLE
        } else {
            // This rule differs from the status badge: a result of 1 hides the time but still
            // shows the status badge.
            if (nodeApproval.result == 0 || nodeApproval.result == 1) {
                // 结果为0或1的节点不展示时间
                tvTime.visibility = View.INVISIBLE
            } else {
                tvTime.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Every path that shows avatars clears the container first, so repeated binds do not stack
     * avatars from earlier calls.
     */
    fun bindUserAvatar(
        context: Context,
        stage: Int?,
        approvalRecord: ApprovalRecords,
        avatarContainer: RelativeLayout,
        userName: TextView
    ) {
        if (stage == null) {
            return
        }
        // For the initiating node only the first entry of approvalUsers is shown, with both its
        // avatar and its name.
        if (stage == 0) {
            // 发起节点
            avatarContainer.removeAllViews()
            val approvalUsers=approvalRecord.approvalUsers
            // The container has already been cleared above, so an empty or null list leaves no
            // avatar. The name text is not reset, only hidden.
            if(approvalUsers.isNullOrEmpty()){
                userName.visibility = View.INVISIBLE
                return
            }

            val member=approvalUsers[0]
            // If the first entry is null, the container stays empty and the name's visibility is
            // left as it was.
            if(member!=null){
                userName.visibility=View.VISIBLE
                val avatarView = createAvatarView(context)
                avatarContainer.addView(avatarView)
                avatarView.loadAvatar(member)
                userName.text=member.username
            }
        } else {
            // For results other than 0 and 1, the single approveUser is shown. For 0 and 1, the
            // candidate list approvalUsers is shown instead.
            if (approvalRecord.result != 0 && approvalRecord.result != 1) {
                // 展示当前审核人
                if(approvalRecord.approveUser==null){
                    // 没有审核人
                    userName.visibility = View.INVISIBLE
                    avatarContainer.removeAllViews()
                    return
                }
                val member=approvalRecord.approveUser!!
                userName.visibility = View.VISIBLE
                userName.text = member.username
                avatarContainer.removeAllViews()
                val avatarView = createAvatarView(context)
                avatarContainer.addView(avatarView)
                avatarView.loadAvatar(member)
            } else if (!approvalRecord.approvalUsers.isNullOrEmpty()) {
                if (approvalRecord.approvalUsers?.size == 1) {
                    // 只有一人时展示其头像和名称
                    userName.visibility = View.VISIBLE
                    avatarContainer.removeAllViews()
                    val approvalUsers=approvalRecord.approvalUsers
                    if(approvalUsers!=null){
                        val member=approvalUsers[0]
                        if(member!=null){
                            val avatarView = createAvatarView(context)
                            avatarContainer.addView(avatarView)
                            avatarView.loadAvatar(member)
                            userName.text=member.username
                        }
                    }
                } else if ((approvalRecord.approvalUsers?.size ?: 0) > 1) {
                    // 多人时头像依次错开叠放，不展示名称
                    userName.visibility = View.INVISIBLE
                    avatarContainer.removeAllViews()
                    approvalRecord.approvalUsers?.let { users ->
                        users.forEachIndexed { index, member ->
                            val avatarView = createAvatarView(context)
                            // This cast holds because createAvatarView always attaches
                            // RelativeLayout.LayoutParams.
                            val layoutParams = avatarView.layoutParams as RelativeLayout.LayoutParams
                            // Each avatar is 24dp wide and shifted 16dp per index, so neighbours
                            // overlap by 8dp. For example, index 2 starts at 32dp and ends at
                            // 56dp.
                            layoutParams.leftMargin = WindowUtils.dip2Px(16f) * index
                            avatarView.layoutParams = layoutParams
                            // Elevation rises with the index, so each later avatar draws on top of
                            // the one before it.
                            avatarView.elevation = 0.1f * index
                            avatarContainer.addView(avatarView)
                            avatarView.loadAvatar(member)
                        }
                    }
                } else {
                    userName.visibility = View.INVISIBLE
                    avatarContainer.removeAllViews()
                }
            } else {
                userName.visibility = View.INVISIBLE
                avatarContainer.removeAllViews()
            }


        }
    }

    /**
     * Creates a 24dp square avatar, vertically centred in the RelativeLayout. It returns with
     * RelativeLayout params already set, so callers can cast them and add a left margin before
     * adding the view.
     */
    private fun createAvatarView(context: Context): IconFontTextView {
        val avatarView = IconFontTextView(context)
        val layoutParams = RelativeLayout.LayoutParams(
            WindowUtils.dip2Px(24f),
            WindowUtils.dip2Px(24f)
        )
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        avatarView.layoutParams = layoutParams
        return avatarView
    }
}
