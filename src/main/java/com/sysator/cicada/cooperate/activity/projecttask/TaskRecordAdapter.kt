/*
 * Binds each TaskRecord to a row inflated from item_coop_task_record, showing the operator's
 * avatar and name, the formatted time, expandable content and, optionally, a remark. Records come
 * from AutoRefreshAdapter's get(position). The showRemark flag is fixed at construction and
 * decides whether the remark view can appear at all. Rows are recycled, so every bind sets each
 * view's visibility again rather than relying on what the previous record left behind.
 */
package com.sysator.cicada.cooperate.activity.projecttask

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.entity.TaskRecord
import com.sysator.cicada.setClick
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.ExpandTextView
import com.sysator.cicada.view.iconfont.IconFontTextView

class TaskRecordAdapter(val showRemark: Boolean) :
    AutoRefreshAdapter<CacheViewHolder, TaskRecord>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_coop_task_record, parent, false)
        return CacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val record = get(position)
        // INVISIBLE rather than GONE keeps the avatar's space when a record has no user, so rows
        // with and without a user keep the same layout.
        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).visibility =
            if (record.user == null) View.INVISIBLE else View.VISIBLE
        record.user?.let { user ->
            holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
                .loadAvatar(
                    MemberBean(
                        userId = user.userId ?: "",
                        nick = user.name,
                        picImage = user.headImage
                    )
                )
        }

        holder.containerView.findViewById<TextView>(R.id.tvRecordOperateUser).text = record.user?.name
        holder.containerView.findViewById<TextView>(R.id.tvRecordCreateTime).text = record.formatTime
        holder.containerView.findViewById<ExpandTextView>(R.id.tvRecordContent).setCurrentText(record.content ?: "")
        holder.containerView.findViewById<ExpandTextView>(R.id.tvRecordContent).setClick {  }

        if (showRemark) {
            holder.containerView.findViewById<TextView>(R.id.tvRemark).text = record.remark
            // The check reads the text back from the view, so a null, empty or whitespace-only
            // remark hides the row.
            if (holder.containerView.findViewById<TextView>(R.id.tvRemark).text.isNullOrBlank()) {
                holder.containerView.findViewById<TextView>(R.id.tvRemark).visibility = View.GONE
            } else {
                holder.containerView.findViewById<TextView>(R.id.tvRemark).visibility = View.VISIBLE
            }
        } else {
            // With showRemark off, remarks are hidden even when a record has one.
            holder.containerView.findViewById<TextView>(R.id.tvRemark).visibility = View.GONE
        }
    }
}
