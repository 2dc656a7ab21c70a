/*
 * Shows apply records as list rows, each giving the applicant's userName and the time of the
 * application.
 */
package com.sysator.cicada.case_

import android.view.LayoutInflater
import android.view.ViewGroup

import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.ApplyRecord
import com.sysator.cicada.utils.DateUtils
import kotlinx.android.synthetic.main.item_case_source_apply.view.*

class CaseSourceApplyAdapter : AutoRefreshAdapter<CacheViewHolder, ApplyRecord>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        return CacheViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_case_source_apply, parent, false))
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        val context = holder.itemView.context
        val vo = get(position)

        holder.containerView.mTvTalk.text = vo.userName
        // Only hours and minutes are shown, so an application made at 14:05 on any day reads 14:05
        // and the date is dropped.
        holder.containerView.mTvTime.text = DateUtils.format(vo.applyTime, newFormat = "HH:mm").toString()
    }
}
