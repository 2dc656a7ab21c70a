/*
 * Binds each approval node, given as a list of its approvers, to a row that shows the approver
 * count and a strip of member chips. Up to three members appear with name and avatar. A fourth
 * member, if present, is replaced by a single "more" chip and a right arrow, and the loop stops
 * there. Only rows with more than three approvers get a click handler, and a tap passes the node's
 * full list to clickBlock.
 */
package com.sysator.cicada.cooperate.activity.create

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.entity.ApprovalUser
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class ApprovalNodeAdapter : AutoRefreshAdapter<CacheViewHolder, ArrayList<ApprovalUser>>() {

    /**
     * Set by the owner; it receives every approver of the tapped node, including those not shown.
     * When null, taps do nothing.
     */
    var clickBlock: ((ArrayList<ApprovalUser>) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_coop_approval_node, parent, false))
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        // Each adapter item is one node: the ordered list of its approvers.
        val item = get(position) as ArrayList<ApprovalUser>

        val context = holder.itemView.context

        // Holders are recycled, so chips from a previous binding must be cleared or they would
        // pile up in the strip.
        holder.containerView.findViewById<LinearLayoutCompat>(R.id.llApprovalMember).removeAllViews()

        // The count covers all approvers, not just the chips shown, e.g. 5 for a five-member node.
        holder.containerView.findViewById<TextView>(R.id.tvNodeMemberCount).text = context.getString(R.string.count_approval_person_args, item.size)

        if (item.isNotEmpty()) {
            item.forEachIndexed { index, approvalUser ->

                if (index < 3) {
                    // Indices 0 to 2 become member chips.
                    val view =
                        LayoutInflater.from(holder.containerView.findViewById<LinearLayoutCompat>(R.id.llApprovalMember).context).inflate(R.layout.item_coop_approval_node_member, holder.containerView.findViewById(R.id.llApprovalMember), false)

                    val tvName = view.findViewById<TextView>(R.id.tvNodeMemberName)
                    val tvAvatar = view.findViewById<IconFontTextView>(R.id.iftAvatar)
                    tvAvatar.background = ColorDrawable(Color.TRANSPARENT)

                    tvName.text = approvalUser.userName

                    // A missing user id is passed as an empty string.
                    tvAvatar.loadAvatar(MemberBean(approvalUser.userId ?: "", approvalUser.userName, approvalUser.headImage))

                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llApprovalMember).addView(view)

                    // Clears any listener left on a recycled row; the "more" branch sets a new one
                    // afterwards if the node has more than three members.
                    holder.itemView.setOnClickListener(null)
                } else {
                    // Reached only at index 3. For a five-member node, indices 0 to 2 become
                    // chips, index 3 becomes this "more" chip, and index 4 is never visited
                    // because of the return below.
                    val context = holder.containerView.findViewById<LinearLayoutCompat>(R.id.llApprovalMember).context
                    val view =
                        LayoutInflater.from(context).inflate(R.layout.item_coop_approval_node_member, holder.containerView.findViewById(R.id.llApprovalMember), false)
                    val tvName = view.findViewById<TextView>(R.id.tvNodeMemberName)
                    val tvAvatar = view.findViewById<IconFontTextView>(R.id.iftAvatar)
                    tvName.text = context.getString(R.string.more)

                    // In place of an avatar, the "more" chip gets a filled circle, 24dp on each
                    // side converted to pixels, with an icon drawn on top.
                    val bgDrawable = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setSize(WindowUtils.dip2Px(24f).toInt(), WindowUtils.dip2Px(24f).toInt())
                        setColor(ResourcesCompat.getColor(
                            context.resources,
                            R.color.cooperate_color_divider_or_select_bg,
                            context.theme
                        ))
                    }
                    tvAvatar.background = bgDrawable
                    tvAvatar.setIcon(0, 16, R.string.icon_more, true)
                    tvAvatar.gravity = Gravity.CENTER
                    tvAvatar.setTextColor(ResourcesCompat.getColor(context.resources, R.color.cooperate_color_text_weak, context.theme))

                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llApprovalMember).addView(view)

                    // 加个右箭头
                    ImageView(context).also { arrow ->
                        arrow.setPadding(WindowUtils.dip2Px(2f).toInt(), 0, 0, 0)
                        // getDrawable may return null; the tint is applied only when a drawable
                        // exists, otherwise the arrow shows nothing.
                        val arrowRightDrawable = ResourcesCompat.getDrawable(
                            context.resources,
                            R.drawable.ic_arrow_more_small,
                            context.theme
                        )?.also {
                            DrawableCompat.setTint(
                                it,
                                ResourcesCompat.getColor(
                                    context.resources,
                                    R.color.cooperate_color_text_assist,
                                    context.theme
                                )
                            )
                        }
                        arrow.setImageDrawable(arrowRightDrawable)
                        holder.containerView.findViewById<LinearLayoutCompat>(R.id.llApprovalMember)
                            .addView(arrow)
                    }

                    // The whole node list goes to clickBlock, so a listener can show approvers
                    // beyond the first three.
                    holder.itemView.singleClick {
                        clickBlock?.invoke(item)
                    }
                    // Only one "more" entry is shown; the remaining members are skipped
                    return
                }
            }
        }
    }

}
