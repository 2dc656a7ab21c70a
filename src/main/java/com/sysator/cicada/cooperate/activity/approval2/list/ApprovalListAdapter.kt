/*
 * Binds ApprovalRecordV2 rows for ApprovalListFragmentV2. Click handlers are attached once per
 * holder in onCreateViewHolder and reach the fragment through scope, which factory and outer both
 * return. Binding reads the fragment's sourceType each time. Value 1 means the list of approvals
 * waiting on the user. That value changes the title, the status used for colour and whether the
 * pass and reject actions show.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.glide.loadAvatar
import kotlinx.android.synthetic.main.item_home_approval_list_2.view.*

/** Rows of ApprovalListFragmentV2; the click handlers reach the fragment as scope/factory/outer. */
class ApprovalListAdapter(val scope: Scope) : AutoRefreshAdapter<CacheViewHolder, ApprovalRecordV2>() {

    class Scope(val fragment: ApprovalListFragmentV2) {
        val outer get() = fragment
    }

    val factory get() = scope
    val outer get() = scope

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = CacheViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_approval_list_2, parent, false))
        // Handlers take the holder rather than a position, so they can resolve the current row
        // when clicked after the holder is reused.
        holder.itemView.singleClick(ItemClickAction(holder, this))
        holder.containerView.txtPass.singleClick(ApproveAction(holder, this))
        holder.containerView.txtRebut.singleClick(RejectAction(holder, this))
        // Set once at creation and never touched in binding, so the selected state holds across
        // reuse.
        holder.containerView.txtRebut.isSelected = true
        return holder
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val record = get(position)
        val view = holder.containerView
        val sourceType = scope.fragment.sourceType
        record.createUser?.let { view.iftAvatar.loadAvatar(it) }
        // With sourceType 1 the creator's username leads the title. Otherwise, or when that name
        // is null, "我" leads. The approval type name follows "发起的", or nothing if it is null.
        view.txtUsername.text = "${(if (sourceType == 1) record.createUser?.username else null) ?: "我"}发起的${record.approvalTypeName ?: ""}"
        view.txtName.text = record.eventName
        // Dashes become dots, "T" becomes a space and the last three characters (the seconds and
        // their colon) are cut. A null date gives an empty string.
        view.txtTime.text = record.createDate?.replace("-", ".")?.replace("T", " ")?.let { it.substring(0, it.length - 3) } ?: ""
        view.txtState.text = record.getStateName(sourceType)
        // sourceType 1 lists what waits for the user, so its state is the current node's.
        val status = if (sourceType == 1) record.currentApprovalStatus else record.approvalStatus
        view.txtState.setTextColor(ContextCompat.getColor(view.context, when (status) {
            1 -> R.color.colorAccent
            2 -> R.color.colorRight
            else -> R.color.colorError
        }))
        // Actions show only when all three hold: sourceType 1, status 1 (in progress) and the user
        // may operate. In every other case both buttons are GONE.
        val actions = if (sourceType == 1 && status == 1 && record.isUserCanOperate) View.VISIBLE else View.GONE
        view.txtPass.visibility = actions
        view.txtRebut.visibility = actions
        view.txtUrge.visibility = View.GONE
        view.mTvResetApply.visibility = View.GONE
        // The reason row hides for a null or empty remark. The text is still set, with "" in place
        // of null.
        view.txtReason.visibility = if (record.remark.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.txtReason.text = "原因：${record.remark ?: ""}"
    }
}
