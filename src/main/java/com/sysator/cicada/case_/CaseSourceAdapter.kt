/*
 * Binds case-source entries to list rows and tracks which entries the user has already opened. The
 * opened ids are loaded once into cacheList from shared preferences when the adapter is built.
 * Each bind checks that list to show or hide the mIvBg marker. A row click opens the detail
 * screen, appends the id and writes the whole list back under the same file and key that
 * getCacheList reads. Because the list is read only at construction, another adapter instance will
 * not see ids added here until it is created again.
 */
package com.sysator.cicada.case_

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.DateUtils
import com.sysator.cicada.utils.SharedPreferenceUtils
import kotlinx.android.synthetic.main.item_case_resource.view.*

class CaseSourceAdapter : AutoRefreshAdapter<CacheViewHolder, CaseSourceVO>() {

    /**
     * 缓存已经打开的事件
     */
    private val cacheList: MutableList<String> = getCacheList()


    // The row is inflated without being attached to the parent, because RecyclerView attaches it
    // itself; every view type gets the same layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_case_resource, parent, false)
        )
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val context = holder.itemView.context
        val vo = get(position)

        // INVISIBLE rather than GONE keeps the label's space in the layout when the entry is not
        // new.
        holder.containerView.mIvNewLabel.visibility = if (vo.isNew) View.VISIBLE else View.INVISIBLE
        holder.containerView.mTvLocation.text = "涉案地点：${vo.province}${vo.city}${vo.district}"
        // Only customerType 1 is shown as a person, with the name built from surname then name;
        // any other value falls to the enterprise branch.
        when (vo.customerType) {
            1 -> {
                holder.containerView.mTvClientTitle.text = "个人客户"
                holder.containerView.mTvClient.text = "${vo.surname}${vo.name}"
            }
            else -> {
                holder.containerView.mTvClientTitle.text = "企业客户"
                holder.containerView.mTvClient.text = vo.enterpriseName
            }
        }
        holder.containerView.mTvOrigin.text = vo.reasonName
        holder.containerView.mTvAmount.text = vo.subjectAmount.toString()
        holder.containerView.mTvGoods.text = vo.subjectMatter
        holder.containerView.mTvDemand.text = vo.specialDemand
        holder.containerView.mTvOverview.text = vo.caseSummary
        holder.containerView.mTvTime.text = "登记时间：${DateUtils.format(vo.createTime)}"

        // Each optional group is hidden when its value is null or empty, so a missing amount,
        // goods or demand removes that whole group instead of leaving a blank field.
        holder.containerView.mGAmount.visibility = if (vo.subjectAmount.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.containerView.mGGoods.visibility = if (vo.subjectMatter.isNullOrEmpty()) View.GONE else View.VISIBLE
        holder.containerView.mGDemand.visibility = if (vo.specialDemand.isNullOrEmpty()) View.GONE else View.VISIBLE

        // The opened ids are scanned in full on every bind; both branches set the marker, so a
        // recycled row never keeps the previous entry's state.
        if (cacheList.any { it == vo.id }) {
            holder.containerView.mIvBg.visibility = View.VISIBLE
        } else {
            holder.containerView.mIvBg.visibility = View.GONE
        }

        // Maps applyStatus to a label and colour: 0 gives an empty label, 7 uses the safe colour,
        // -1 and 0 use the serious colour, and the other listed values use the blue colour; an
        // unlisted value only clears the text.
        when (vo.applyStatus) {
            0 -> {
                holder.containerView.mTvState.text = ""
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_serious))
            }
            1 -> {
                holder.containerView.mTvState.text = "已申请"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_fachan_blue))
            }
            -1 -> {
                holder.containerView.mTvState.text = "已取消"
                holder.containerView.mTvState.setTextColor(ContextCompat.getColor(context, R.color.cooperate_color_serious))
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
            else -> holder.containerView.mTvState.text = ""
        }

        // The detail screen is opened by releaseId, while the opened marker is keyed by id.
        holder.itemView.singleClick {
            //打开详情
            CaseSourceDetailAct.open(context, vo.releaseId, 0)
            // The duplicate check stores each id once, and the marker is set directly on this
            // holder so the row updates without a rebind.
            if (!cacheList.any { it == vo.id }) {
                cacheList.add(vo.id)
                SharedPreferenceUtils.writeObject("case_source", "case", cacheList)
                holder.containerView.mIvBg.visibility = View.VISIBLE
            }
        }
    }

    // Returns a new mutable list in either case: the stored JSON array parsed with Gson when it
    // exists and has items, otherwise an empty ArrayList, so callers can always add to it.
    private fun getCacheList(): MutableList<String> {
        val eventUniqueString = SharedPreferenceUtils.readObject("case_source", "case")
        if (eventUniqueString != null) {
            val mutableList = GsonBuilder().create().fromJson<List<String>>(eventUniqueString, object : TypeToken<List<String>>() {}.type)
            if (mutableList.isNotEmpty()) {
                return mutableList.toMutableList()
            }
        }
        return ArrayList()
    }
}
