/*
 * Binds case-source application records into list rows: onCreateViewHolder inflates
 * item_my_case_resource and wraps it in a CacheViewHolder, and onBindViewHolder fills that row
 * from the record at the given position. Each row shows the location, reason, summary and
 * formatted apply time of one record, and maps its applyStatus to a status label and color.
 * Tapping a row opens CaseSourceDetailAct with that record's releaseId. Records come from the
 * AutoRefreshAdapter base class through get(position).
 */
package com.sysator.cicada.case_

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.DateUtils
import kotlinx.android.synthetic.main.item_my_case_resource.view.*

class MyCaseSourceAdapter: AutoRefreshAdapter<CacheViewHolder, MyCaseSourceVO>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without adding the view to it here, since the RecyclerView attaches rows
        // itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_my_case_resource, parent, false)
        return CacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val itemView = holder.itemView
        val context = itemView.context
        // get(position) reads the record from the list held by AutoRefreshAdapter, so position
        // must lie within that list.
        val vo = get(position)
        // Province, city and district are joined with no separator, and a null part would appear
        // in the label as the text "null".
        holder.containerView.mTvLocation.text = "涉案地点-${vo.province}${vo.city}${vo.district}"
        holder.containerView.mTvOrigin.text = vo.reasonName
        holder.containerView.mTvOverview.text = vo.caseSummary
        holder.containerView.mTvTime.text = "申请时间：${DateUtils.format(vo.applyTime)}"

        // The lambda captures the vo of this bind, so a recycled row opens the record it was most
        // recently bound to.
        itemView.singleClick {
            CaseSourceDetailAct.open(context, vo.releaseId)
        }

        // Codes -1 and 0 use the serious color, 1 through 6 the blue color and 7 the safe color;
        // any other code gets an empty label.
        when (vo.applyStatus) {
            -1 -> {
                holder.containerView.mTvState.text = "已取消"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_serious))
            }
            0 -> {
                holder.containerView.mTvState.text = "等待接单"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_serious))
            }
            1 -> {
                holder.containerView.mTvState.text = "已申请"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            2 -> {
                holder.containerView.mTvState.text = "已通过"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            3 -> {
                holder.containerView.mTvState.text = "已联系"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            4 -> {
                holder.containerView.mTvState.text = "签约核对"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            5 -> {
                holder.containerView.mTvState.text = "已签约"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            6 -> {
                holder.containerView.mTvState.text = "结案审核"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            7 -> {
                holder.containerView.mTvState.text = "已结案"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_safe))
            }
            else -> {
                holder.containerView.mTvState.text = ""
            }
        }

    }
}
