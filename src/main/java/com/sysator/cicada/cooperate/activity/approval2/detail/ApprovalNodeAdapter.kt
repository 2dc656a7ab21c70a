/*
 * Renders each ApprovalRecord as one row of a vertical timeline. Every bind copies six fields of
 * the record into an ApprovalRecords and hands that copy to the ApprovalNodeBinder helpers, which
 * fill in the status, time and avatar views. One approvalStatus value, set through setStatus, is
 * shared by all rows and feeds the status binding. Connector lines are trimmed at the ends of the
 * list.
 */
package com.sysator.cicada.cooperate.activity.approval2.detail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.financedetail.ApprovalNodeBinder
import com.sysator.cicada.cooperate.entity.ApprovalRecord
import com.sysator.cicada.cooperate.entity.ApprovalRecords

class ApprovalNodeAdapter :
    AutoRefreshAdapter<CacheViewHolder, ApprovalRecord>() {
    /**
     * Stays null until setStatus is called and is the same for every row.
     */
    private var approvalStatus: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coop_finance_detail_action_node, parent, false)
        return CacheViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val item = get(position)
        // INVISIBLE hides the file area but keeps its space in the layout, and this happens on
        // every row.
        holder.containerView.findViewById<LinearLayout>(R.id.llFile).visibility = View.INVISIBLE
        // Only result, stage, updateDate, userList, approvalUsers and remark carry over to the
        // copy that the binders receive.
        val record = ApprovalRecords(
            result = item.result,
            stage = item.stage,
            updateDate = item.updateDate,
            userList = item.userList,
            approvalUsers = item.approvalUsers,
            remark = item.remark
        )
        ApprovalNodeBinder.bindNodeStatusView(
            holder.itemView.context,
            record.stage,
            approvalStatus,
            record,
            holder.containerView.findViewById(R.id.tvNodeStatus)
        )

        ApprovalNodeBinder.bindNodeTimeView(
            record.stage,
            record,
            holder.containerView.findViewById(R.id.tvTime)
        )
        ApprovalNodeBinder.bindUserAvatar(
            holder.itemView.context,
            record.stage,
            record,
            holder.containerView.findViewById<RelativeLayout>(R.id.avatarContainer),
            holder.containerView.findViewById(R.id.userName)
        )
        // A null or whitespace-only remark removes the description. Both branches set visibility
        // because a recycled holder would otherwise keep the previous row's state.
        if (record.remark.isNullOrBlank()) {
            holder.containerView.findViewById<TextView>(R.id.tvDesc).visibility = View.GONE
        } else {
            holder.containerView.findViewById<TextView>(R.id.tvDesc).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.tvDesc).text = record.remark
        }

        // With three items, row 0 has no top line, row 2 has no bottom line, and row 1 shows both.
        // A single item shows neither.
        if (position == 0) {
            holder.containerView.findViewById<View>(R.id.topLine).visibility = View.INVISIBLE
        } else {
            holder.containerView.findViewById<View>(R.id.topLine).visibility = View.VISIBLE
        }
        if (position == size - 1) {
            holder.containerView.findViewById<View>(R.id.bottomLine).visibility = View.GONE
        } else {
            holder.containerView.findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
        }
    }

    /**
     * This does not notify the adapter, so only rows bound after the call use the new status.
     */
    fun setStatus(approvalStatus: Int?) {
        this.approvalStatus = approvalStatus
    }
}
