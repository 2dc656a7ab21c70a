/*
 * Binds ApprovalBean rows for ApprovalListFragment and reads the fragment's sourceType to choose
 * whose name heads each row and whether pass and reject show. Click actions are attached once per
 * holder in onCreateViewHolder and built from the holder and this adapter, not from a bean.
 */
package com.sysator.cicada.tools.approval.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.ApprovalBean
import com.sysator.cicada.utils.glide.loadAvatar
import kotlinx.android.synthetic.main.item_home_approval_list_2.view.*

/**
 * Rows of ApprovalListFragment. Pass and reject show only on approvals waiting for the user.
 */
internal class ApprovalListAdapter(val owner: Owner) : AutoRefreshAdapter<CacheViewHolder, ApprovalBean>() {

    // Carries the fragment whose sourceType every bind reads.
    class Owner(val fragment: ApprovalListFragment)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_approval_list_2, parent, false))
        holder.itemView.singleClick(OpenApprovalContentAction(holder, this))
        holder.containerView.txtPass.singleClick(PassApprovalAction(holder, this))
        holder.containerView.txtRebut.singleClick(RejectApprovalAction(holder, this))
        /**
         * The selected state is set only here, so every reject button keeps it across rebinds.
         */
        holder.containerView.txtRebut.isSelected = true
        return holder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val bean = get(position)
        val view = holder.containerView
        val member = bean.getMember()
        view.iftAvatar.loadAvatar(member)
        val approver = owner.fragment.sourceType == ApprovalBean.SOURCE_TYPE_APPROVAL
        // Approvers see the initiator's username, and other lists read "我"; a null typeName leaves
        // the suffix empty.
        view.txtUsername.text = "${if (approver) member.username else "我"}发起的${bean.typeName ?: ""}"
        view.txtName.text = bean.name
        // Dashes become dots and T becomes a space, so yyyy-MM-ddTHH:mm shows as yyyy.MM.dd HH:mm;
        // a null time shows blank.
        view.txtTime.text = bean.createTime?.replace("-", ".")?.replace("T", " ") ?: ""
        view.txtState.text = bean.getStateName()
        view.txtState.setTextColor(ContextCompat.getColor(view.context, when (bean.state) {
            ApprovalBean.STATE_TODO -> R.color.colorAccent
            ApprovalBean.STATE_APPROVED -> R.color.colorRight
            else -> R.color.colorError
        }))
        // The buttons show only on the approver's list while the item is still STATE_TODO.
        val actions = if (approver && bean.state == ApprovalBean.STATE_TODO) View.VISIBLE else View.GONE
        view.txtPass.visibility = actions
        view.txtRebut.visibility = actions
        view.txtUrge.visibility = View.GONE
        view.mTvResetApply.visibility = View.GONE
        view.txtReason.visibility = if (bean.reason.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.txtReason.text = "原因：${bean.reason ?: ""}"
    }
}
