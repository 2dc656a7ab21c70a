/*
 * Renders one timing record as two groups, each opened by a spacer header: group 0 holds a summary
 * row with the total work time, and group 1 holds a read-only detail form. View types are layout
 * ids, and onBindChildViewHolder switches on those same ids to fill each row from timeDetailsBean.
 * The owner must assign timeDetailsBean and then call notifyDataSetChanged; until that happens an
 * empty bean is bound.
 */
package com.sysator.cicada.time.details

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class TimeDetailsAdapter(private val context: Context) : GroupedRecyclerViewAdapter(context) {

    /**
     * Starts as an empty bean so binding before data arrives still has an object to read; rows
     * read it only at bind time, so replacing it needs a refresh.
     */
    var timeDetailsBean: TimeDetailsBean = TimeDetailsBean()

    @SuppressLint("SetTextI18n")
    override fun onViewHolderCreated(viewHolder: CacheViewHolder?, viewType: Int) {
        // Applied once at creation, and never changed by binding: the create group is shown, the
        // edit group is hidden and the four arrow icons are removed, so the form is display only.
        if (viewType == R.layout.item_time_edit_detail) { //编辑详情
            viewHolder?.containerView?.findViewById<Group>(R.id.groupCreate)?.visibility = View.VISIBLE
            viewHolder?.containerView?.findViewById<Group>(R.id.groupEdit)?.visibility = View.GONE
            viewHolder?.containerView?.findViewById<IconFontTextView>(R.id.iftBeginTimeRightAllow)?.visibility = View.GONE
            viewHolder?.containerView?.findViewById<IconFontTextView>(R.id.iftEndTimeRightAllow)?.visibility = View.GONE
            viewHolder?.containerView?.findViewById<IconFontTextView>(R.id.iftWorkTypeRightAllow)?.visibility = View.GONE
            viewHolder?.containerView?.findViewById<IconFontTextView>(R.id.iftRightAllow)?.visibility = View.GONE
        }
    }

    /**
     * Returns its argument unchanged; since every view type here is a layout id, a view type can
     * serve directly as its own layout.
     */
    override fun getChildLayout(position: Int): Int {
        return position
    }

    override fun getHeaderLayout(position: Int): Int {
        return position
    }

    override fun getFooterLayout(position: Int): Int {
        return position
    }


    /**
     * Group 0 maps to the summary layout and group 1 to the detail form; any other group gets 0,
     * which matches no branch when binding.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_time_details_simple

            1 -> R.layout.item_time_edit_detail
            else -> 0
        }

    }

    /**
     * One child in each of the two groups, so with headers the rows run: header, summary, header,
     * form.
     */
    override fun getChildrenCount(position: Int): Int {
        return when (position) {
            0 -> 1
            1 -> 1
            else -> 0
        }
    }

    override fun getGroupCount(): Int = 2


    /**
     * Every group has a header and none has a footer; the header and footer bind methods below are
     * empty, so header_space rows show exactly as inflated.
     */
    override fun hasHeader(position: Int): Boolean {
        return true
    }

    override fun hasFooter(position: Int): Boolean {
        return false
    }


    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_space
            1 -> R.layout.header_space
            else -> 0
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindChildViewHolder(holder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
        // Binding reuses getChildViewType, so the chosen layout and the fill logic cannot drift
        // apart.
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.header_time_details_simple -> {
                holder?.containerView?.findViewById<TextView>(R.id.tvTodayTime)?.text = TimeTransformationUtils.secondToHM(timeDetailsBean.workHour.toString())
                // The font is loaded from the app's assets again on every bind of this row.
                holder?.containerView?.findViewById<TextView>(R.id.tvTodayTime)?.typeface = Typeface.createFromAsset(context.assets, "DINCond-BoldRegular_0.ttf")

                holder?.containerView?.findViewById<IconFontTextView>(R.id.iftTime)?.setText("")
                holder?.containerView?.findViewById<IconFontTextView>(R.id.iftTime)?.setIcon(0, 14, R.string.icon_todo)
            }
            R.layout.item_time_edit_detail -> {
                holder?.containerView?.findViewById<EditText>(R.id.editDescribeValue)?.isEnabled = false
                // A null or empty description falls back to the placeholder. For "", isNotEmpty
                // gives false, the let turns that into null and the elvis supplies the
                // placeholder; for null, the safe call yields null directly.
                holder?.containerView?.findViewById<EditText>(R.id.editDescribeValue)?.setText(
                    (timeDetailsBean.description?.isNotEmpty())
                        ?.let { if (it.not()) null else timeDetailsBean.description }
                        ?: "暂未填写工作内容")
                // Exactly one of the two time groups is visible: with no begin time, a single
                // work-time row is filled from data; otherwise the begin/end pair is shown.
                if (timeDetailsBean.beginTime.isNullOrEmpty()) {
                    holder?.containerView?.findViewById<Group>(R.id.groupBeginAndEndTime)?.visibility = View.GONE
                    holder?.containerView?.findViewById<Group>(R.id.groupWorkTime)?.visibility = View.VISIBLE
                    holder?.containerView?.findViewById<TextView>(R.id.txtWorkTimeKey)?.text = "工作时间"
                    holder?.containerView?.findViewById<TextView>(R.id.txtWorkTimeValue)?.text = timeDetailsBean.data
                } else {
                    holder?.containerView?.findViewById<Group>(R.id.groupBeginAndEndTime)?.visibility = View.VISIBLE
                    holder?.containerView?.findViewById<Group>(R.id.groupWorkTime)?.visibility = View.GONE
                    holder?.containerView?.findViewById<TextView>(R.id.txtBeginTimeKey)?.text = "开始时间"
                    holder?.containerView?.findViewById<TextView>(R.id.txtBeginTimeValue)?.text = (timeDetailsBean.beginTime?.isNotEmpty())
                            ?.let { if (it.not()) null else timeDetailsBean.beginTime } ?: "--"
                    holder?.containerView?.findViewById<TextView>(R.id.txtEndTimeKey)?.text = "结束时间"
                    // An end time that is null or empty shows "--".
                    holder?.containerView?.findViewById<TextView>(R.id.txtEndTimeValue)?.text = (timeDetailsBean.endTime?.isNotEmpty())
                            ?.let { if (it.not()) null else timeDetailsBean.endTime } ?: "--"
                }

                // Project, stage and task names are set as they are; a null value leaves the
                // TextView empty.
                holder?.containerView?.findViewById<TextView>(R.id.tvRelationProjectKey)?.text = "关联项目"
                holder?.containerView?.findViewById<TextView>(R.id.txtRelationProjectValue)?.text = timeDetailsBean.projectName
                holder?.containerView?.findViewById<TextView>(R.id.tvRelationStageKey)?.text = "关联阶段"
                holder?.containerView?.findViewById<TextView>(R.id.textRelationStageValue)?.text = timeDetailsBean.stageName
                holder?.containerView?.findViewById<TextView>(R.id.tvRelationTaskKey)?.text = "关联任务"
                holder?.containerView?.findViewById<TextView>(R.id.txtRelationTaskValue)?.text = timeDetailsBean.taskName

                holder?.containerView?.findViewById<TextView>(R.id.txtWorkTypeKey)?.text = "工作类型"
                holder?.containerView?.findViewById<TextView>(R.id.txtWorkTypeValue)?.text = timeDetailsBean.categoryName
                holder?.containerView?.findViewById<TextView>(R.id.txtCreateUserKey)?.text = "由谁创建"
                // Creator name and avatar are set only when userInfo exists; otherwise these views
                // keep whatever the layout or an earlier bind left in them.
                if (timeDetailsBean.userInfo != null){
                    holder?.containerView?.findViewById<TextView>(R.id.txtCreateUserValue)?.text = timeDetailsBean.userInfo?.username
                    // The !! makes a missing avatar view throw instead of being skipped.
                    holder?.containerView?.findViewById<IconFontTextView>(R.id.iftCreateUserValue)!!.loadAvatar(timeDetailsBean.userInfo!!)
                }


            }
        }
    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

}
