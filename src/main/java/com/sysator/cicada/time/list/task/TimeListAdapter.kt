/*
 * Shows work-time entries grouped by day in a RecyclerView, with one group for each
 * ResponseDayBean and one child row for each of its entries. Every group has a header with the
 * date. Only the last group has a spacer footer, and only when isProject is false. Child rows
 * either show a more button that reports to the listener, or open the detail screen when tapped.
 * Which of the two depends on isProject, on whether the entry belongs to the user and on isSupper.
 */
package com.sysator.cicada.time.list.task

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
import com.sysator.cicada.time.details.TimeDetailsActivity
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import org.joda.time.DateTime

class TimeListAdapter(val context: Context,val lisenter: ITimeListItemOperation,val isProject:Boolean,isSupper:Boolean) : GroupedRecyclerViewAdapter(context) {
    /**
     * The constructor value is copied into this mutable field by the init block, so it can be
     * changed after construction.
     */
    var isSupper: Boolean = false

    /**
     * The owner replaces or fills this list; counts and binding read it directly, so it has to be
     * changed before notifying.
     */
    var responseBean = ArrayList<ResponseDayBean>()

    override fun getGroupCount(): Int {
        return responseBean.size
    }
    init {
        this.isSupper = isSupper
    }
    override fun getChildrenCount(groupPosition: Int): Int {
        return responseBean[groupPosition].timeList.size
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        // In the non-project case only the final group gets the layout_time_space footer, which
        // adds space after the list.
        return if(isProject) false else groupPosition == groupCount-1
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun getFooterViewType(groupPosition: Int): Int {
        // Each view type is a layout resource id, so the getXLayout methods below return the view
        // type unchanged.
        return R.layout.layout_time_space
    }

    override fun getHeaderViewType(groupPosition: Int): Int {
        return R.layout.header_list_item
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return R.layout.time_child_item
    }

    override fun getFooterLayout(viewType: Int): Int {
       return viewType
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Setup that does not depend on the data (icon, font loaded from the assets, shadow
     * background) is done once for each holder rather than on each bind.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder?, viewType: Int) {
        when(viewType){
            R.layout.time_child_item ->{
                viewHolder?.apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftMore).setIcon(0, 14,R.string.icon_more)
                    containerView.findViewById<TextView>(R.id.tvTime).apply{
                        typeface = Typeface.createFromAsset(this@TimeListAdapter.context.assets,"DINCond-BoldRegular_0.ttf")
                    }
                    itemView?.apply {
                        background = ShadowDrawableHelper.allRadiusDrawable(context,background)
                    }
                }
            }
        }
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder?, groupPosition: Int) {
        holder?.apply {
            val date = responseBean[groupPosition].createDate
            // createDate is compared as text with today formatted as "yyyy年MM月dd日". Today's group
            // reads 今天, and any other date is shown as it was received.
            containerView.findViewById<TextView>(R.id.tvTimeName).text = if(DateTime.now().toString("yyyy年MM月dd日") ==  date) "今天" else date
        }
    }

    override fun onBindChildViewHolder(holder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
        if(getChildViewType(groupPosition, childPosition) == R.layout.time_child_item){
            holder?.apply {
                val bean = responseBean[groupPosition].timeList[childPosition]
                with(bean){
                    // workHour is given to secondToHM as seconds and is shown in hours and
                    // minutes.
                    containerView.findViewById<TextView>(R.id.tvTime).text = TimeTransformationUtils.secondToHM(workHour.toString())
                    // The colour marks whether the entry is linked to a project, which is the case
                    // when projectId is not empty.
                    containerView.findViewById<TextView>(R.id.tvTime).setTextColor(ContextCompat.getColor(mContext, if (projectId.isEmpty()) R.color.colore6182b else R.color.colorDarkGray))
                    containerView.findViewById<TextView>(R.id.tvName).text = "${userName}" + "-[" + "${categoryName.ifEmpty { "暂无分类" }}]"
                    containerView.findViewById<TextView>(R.id.tvDescribe).text = if(description.isNullOrEmpty()) "未填任何内容" else description
                    val rlMore = containerView.findViewById<RelativeLayout>(R.id.rlMore)
                    when{
                        // The operation menu appears only outside project mode, and only for the
                        // owner of the entry or when isSupper is set.
                        !isProject && (isOwner || this@TimeListAdapter.isSupper) ->{
                            rlMore.visibility = View.VISIBLE
                            // Holders are recycled, so a detail click listener left by an earlier
                            // bind is cleared here. Without this, the row would still open the
                            // detail screen.
                            itemView.setOnClickListener(null)
                            rlMore.singleClick {
                                lisenter.clickTimeOperation(groupPosition,childPosition, isOwner, this@TimeListAdapter.isSupper)
                            }
                        }
                        else -> {
                            rlMore.visibility = View.GONE
                            itemView.singleClick {
                                // The entry is read from responseBean when the tap happens, using
                                // the positions captured at bind time.
                                context.startActivity(TimeDetailsActivity.newIntent(context,(responseBean[groupPosition].timeList[childPosition]).timingId))
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * The spacer layout has no data, so there is nothing to bind.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder?, groupPosition: Int) {

    }
}
