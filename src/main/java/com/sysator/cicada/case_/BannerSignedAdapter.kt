/*
 * Feeds a banner with recently signed cases. Each entry shows its user name with a success message
 * and its signing time as hours and minutes.
 */
package com.sysator.cicada.case_

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.utils.DateUtils
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

/**
 * Banner横幅的Adapter
 */
class BannerSignedAdapter : BannerAdapter<NewestSignatureCaseVO, BannerSignedAdapter.BannerViewHolder>(null) {

    /**
     * Replaces the whole list: the old items are cleared before setDatas, and the banner is
     * redrawn afterward.
     */
    fun updateData(data: List<NewestSignatureCaseVO>) {
        mDatas.clear()
        setDatas(data)
        notifyDataSetChanged()
    }

    /**
     * parent is asserted non-null, so a null parent throws.
     */
    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): BannerViewHolder =
            BannerViewHolder(BannerUtils.getView(parent!!, R.layout.item_case_resource_hint))

    override fun onBindView(holder: BannerViewHolder?, data: NewestSignatureCaseVO?, position: Int, size: Int) {
        // String templates print null as "null", so a null data or signatureTime shows that text
        // in its slot.
        holder?.mTvTitle?.text = "${data?.userName}已成功签单！"
        holder?.mTvTime?.text = "${data?.signatureTime?.let { DateUtils.format(it, newFormat = "HH:mm") }}"
    }

    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var mTvTitle: TextView = view.findViewById(R.id.mTvTitle)
        var mTvTime: TextView = view.findViewById(R.id.mTvTime)
    }
}
