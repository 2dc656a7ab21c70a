/*
 * Shows time entries as a grouped RecyclerView, one group per day, with the day's entries as
 * children. Each group has a date header, and in non-project mode the last group also has a spacer
 * footer. responseBean is the shared data source, and every count and bind reads it by group and
 * child position. Entries the viewer owns, or all entries when isSupper is true, show a "more"
 * button that calls the listener. Any other entry opens its details screen when tapped.
 */
package com.sysator.cicada.time.list.work

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.singleClick
import com.sysator.cicada.time.ResponseDayBean
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.details.TimeDetailsActivity
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime

class TimeListAdapter(val context: Context, val lisenter: ITimeListItemOperation, val isProject: Boolean,var isSupper:Boolean) : GroupedRecyclerViewAdapter(context) {

    /**
     * Each element is one day and its timeList holds that day's entries, which are read back as
     * ResponseTaskBean.
     */
    var responseBean = ArrayList<ResponseDayBean>()


    override fun getGroupCount(): Int {
        return responseBean.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return responseBean[groupPosition].timeList.size
    }

    /**
     * With 3 groups and isProject false, only group index 2 gets a footer; project mode never has
     * one.
     */
    override fun hasFooter(position: Int): Boolean {
        return !isProject && position == groupCount - 1
    }

    /**
     * Runs once per created holder, so icon, font and shadow setup is not repeated on every bind.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder?, viewType: Int) {
        if (viewType == R.layout.time_child_item && viewHolder != null) {
            viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftMore).setIcon(0, 14, R.string.icon_more)
            val view = viewHolder.containerView.findViewById<TextView>(R.id.tvTime)
            view.typeface = Typeface.createFromAsset(context.assets, "DINCond-BoldRegular_0.ttf")
            // Wraps the item's existing background in a drawable with rounded corners and a
            // shadow.
            viewHolder.itemView.background = ShadowDrawableHelper.allRadiusDrawable(viewHolder.itemView.context, viewHolder.itemView.background)
        }
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.time_child_item
    }

    /**
     * View types here are layout resource ids, so the argument is returned as the layout
     * unchanged.
     */
    override fun getChildLayout(position: Int): Int {
        return position
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        return R.layout.layout_time_space
    }


    override fun getFooterLayout(position: Int): Int {
        return position
    }

    override fun getHeaderViewType(groupPosition: Int): Int {
        return R.layout.header_list_item
    }


    override fun getHeaderLayout(position: Int): Int {
        return position
    }

    override fun hasHeader(position: Int): Boolean {
        return true
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder?, groupPosition: Int) {
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder?, groupPosition: Int) {
        if (holder != null) {
            val createDate = responseBean[groupPosition].createDate
            val view = holder.containerView.findViewById<TextView>(R.id.tvTimeName)
            // Matches only if createDate uses this exact zero-padded pattern; otherwise the raw
            // string is shown.
            view.text = if (DateTime.now().toString("yyyy年MM月dd日") == createDate) {
                "今天"
            } else {
                createDate
            }
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
        if (getChildViewType(groupPosition, childPosition) == R.layout.time_child_item && holder != null) {
            val bean = responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean
            // workHour is converted to a string and then formatted for display into the tvTime
            // label.
            val s = TimeTransformationUtils.secondToHM(bean.workHour.toString())
            val view = holder.containerView.findViewById<TextView>(R.id.tvTime)
            view.text = s
            // Entries with an empty projectId are coloured colore6182b, and all others dark gray.
            holder.containerView.findViewById<TextView>(R.id.tvTime).setTextColor(ContextCompat.getColor(mContext, if (bean.projectId.isEmpty()) R.color.colore6182b else R.color.colorDarkGray))
            val view1 = holder.containerView.findViewById<TextView>(R.id.tvName)
            // For example, userName "A" with an empty categoryName gives "A-[暂无分类]".
            view1.text = StringBuilder().append(bean.userName).append("-[").append(if (bean.categoryName.isEmpty()) "暂无分类" else bean.categoryName).append(']').toString()
            val view2 = holder.containerView.findViewById<TextView>(R.id.tvDescribe)
            view2.text = if (bean.description.isNullOrEmpty()) "未填任何内容" else bean.description
            // Owners and supervisors get the operation menu; everyone else opens the details page
            if (!isProject && (bean.isOwner||isSupper)) {
                val layout = holder.containerView.findViewById<RelativeLayout>(R.id.rlMore)
                layout.visibility = View.VISIBLE
                // Holders are recycled, so a detail-page click listener left over from an earlier
                // bind must be removed.
                holder.itemView.setOnClickListener(null)
                val layout1 = holder.containerView.findViewById<RelativeLayout>(R.id.rlMore)
                layout1.singleClick {
                    // Passes the owner and supervisor flags so the listener can decide which
                    // operations to offer.
                    lisenter.clickTimeOperation(groupPosition, childPosition, bean.isOwner,isSupper)
                }
            } else {
                val layout = holder.containerView.findViewById<RelativeLayout>(R.id.rlMore)
                // Only the menu is hidden; the item itself becomes clickable below.
                layout.visibility = View.GONE
                holder.itemView.singleClick {
                    // Looks up the entry again from responseBean by its captured positions when
                    // the tap happens.
                    context.startActivity(TimeDetailsActivity.newIntent(context, (responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))
                }
            }
        }
    }
}
