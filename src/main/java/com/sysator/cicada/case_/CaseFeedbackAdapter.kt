/*
 * Lists feedback records in a RecyclerView, one item_case_feedback row per record, and styles each
 * row by its source. Records with source 1 show feedbackDate as a date only and get a feedback
 * background. Any other source shows createTime in the default DateUtils format with no
 * background.
 */
package com.sysator.cicada.case_

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.utils.DateUtils

/**
 * 反馈记录适配器
 */
class CaseFeedbackAdapter : AutoRefreshAdapter<CacheViewHolder, FeedbackRecordVO>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // attachToRoot is false so that the RecyclerView adds the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_case_feedback, parent, false)
        return CacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        this[position].let {
            if (it.source == 1) {
                holder.containerView.findViewById<TextView>(R.id.mTvTime).text =
                        DateUtils.format(it.feedbackDate, "yyyy-MM-dd")
                holder.containerView.findViewById<TextView>(R.id.mTvContent).setBackgroundResource(R.drawable.shape_feedback)
            } else {
                holder.containerView.findViewById<TextView>(R.id.mTvTime).text = DateUtils.format(it.createTime)
                // The background has to be cleared because a recycled row may still carry the
                // drawable from a source-1 record.
                holder.containerView.findViewById<TextView>(R.id.mTvContent).setBackgroundDrawable(null)
            }
            // Content is set after the branch, so it applies to every source.
            holder.containerView.findViewById<TextView>(R.id.mTvContent).text = it.content
        }
    }
}
