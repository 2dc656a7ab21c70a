/*
 * Binds CityVO items into rows grouped under letter headers, shows a check mark on selected
 * entries, and passes taps on a name to a single registered listener. isProvince plays no part in
 * binding. It is only forwarded to the listener so the caller can tell which level was tapped.
 */
package com.sysator.cicada.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.CityVO
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.item_city.view.*

class SelectCityAdapter : AutoRefreshAdapter<CacheViewHolder, CityVO>() {
    var isProvince: Boolean = true
    private var block: ((isProvince: Boolean, city: CityVO, index: Int) -> Unit)? = null
    override fun getItemId(position: Int) = get(position).code.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_city,
            parent, false
        )
        return CacheViewHolder(view)
    }

    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
        // A header shows on the first row and wherever the first letter differs, ignoring case,
        // from the row above. For Beijing, baoding, Chengdu, only rows 0 and 2 show headers, B and
        // C, so the grouping relies on a list sorted by firstLetter.
        val city = get(position);

        //处理组头字母
        if (position == 0 || !get(position - 1).firstLetter.first()
                .equals(city.firstLetter.first(), true) //不区分大小写
        ) {
            holder.containerView.mTvLetter.visibility = View.VISIBLE
            holder.containerView.mTvLetter.text =
                city.firstLetter.first().toString().toUpperCase()
        } else {
            holder.containerView.mTvLetter.visibility = View.GONE
        }
        holder.containerView.mTvName.text = city.name
        holder.containerView.mIvCheck.visibility = if (city.isSelect) View.VISIBLE else View.GONE

        holder.containerView.mTvName.singleClick {
            block?.invoke(isProvince, city, position)
        }
    }

    fun setOnItemClickListener(block: (isProvince: Boolean, city: CityVO, index: Int) -> Unit) {
        this.block = block
    }
}
