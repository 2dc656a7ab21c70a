/*
 * Shows a two-group list: group 0 has a summary header and one row per entry in stampBean.files,
 * and group 1 has a header with the remark and a record tab, then one row per entry in
 * stampBean.records. All counts and bindings read stampBean, so assigning it calls changeDataSet
 * and the whole list is rebuilt. Layout resource ids serve as view types, so the type methods
 * return layouts and the layout getters hand the type back unchanged. Per-type setup and file-row
 * click listeners are attached once, in onViewHolderCreated. Record rows rebuild their own file
 * views on every bind.
 */
package com.sysator.cicada.tools.finance.stamp.detail

import android.app.Activity
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.tools.finance.list.StampDetailBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * The Activity passed in is used to resolve status colours. Activities are started through
 * mContext from the base adapter.
 */
class StampDetailAdapter(private val context: Activity) : GroupedRecyclerViewAdapter(context) {

    /**
     * Only assigning a new bean triggers changeDataSet. Changing the lists inside the current bean
     * does not refresh the list.
     */
    var stampBean: StampDetailBean = StampDetailBean()
        set(value) {
            field = value
            changeDataSet()
        }

    /**
     * 每组数量
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // Group 0 is sized by files and group 1 by records. Any other index yields no children,
        // although getGroupCount fixes the count at 2.
        return when (groupPosition) {
            0 -> {
                stampBean.files.size
            }
            1 -> {
                stampBean.records.size
            }
            else -> 0
        }
    }

    /**
     * 组数
     */
    override fun getGroupCount(): Int = 2

    /**
     * 是否显示每组的头部
     */
    override fun hasHeader(groupPosition: Int): Boolean = true

    /**
     * 是否显示每组的尾部
     */
    override fun hasFooter(groupPosition: Int): Boolean = false

    /**
     * 每组头部的布局id
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        // The returned layout id is also the header's view type, and 0 is returned for any group
        // beyond the first two.
        return when (groupPosition) {
            0 -> R.layout.header_stamp_detail_one
            1 -> R.layout.header_stamp_detail_two
            else -> 0
        }
    }

    /**
     * View types are already layout ids, so the type is passed straight through.
     */
    override fun getHeaderLayout(viewType: Int): Int = viewType

    /**
     * 每组尾部的布局id
     */
    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * 每组子条目布局id
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        // Every child in a group shares one layout, whatever its position: files use the
        // approval-file row and records use the comment row.
        return when (groupPosition) {
            0 -> R.layout.item_approval_file
            1 -> R.layout.item_comment_task_detail
            else -> 0
        }
    }

    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Runs once per created holder, so the work here is setup that every item of that type shares,
     * not per-item data.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_stamp_detail_one -> {
                // Makes the title bold through its Paint instead of through a typeface.
                val paint = viewHolder.containerView.findViewById<TextView>(R.id.txtTitle).paint
                paint?.isFakeBoldText = true
            }
            R.layout.header_stamp_detail_two -> {
                // The tab is added only at creation, so rebinding a recycled header does not add
                // more tabs.
                viewHolder.containerView.findViewById<TabLayout>(R.id.tabLayout).addTab(
                    viewHolder.containerView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("记录")
                )
            }
            R.layout.item_approval_file -> {
                // Insets layer 1 of the row background by 14dp left and right and 2dp top and
                // bottom, then pads the row 14dp on the left to line its content up with the
                // inset.
                val background = viewHolder.itemView.background as LayerDrawable
                val dip2Px = WindowUtils.dip2Px(14F)
                val dip2Px2 = WindowUtils.dip2Px(2F)
                background.setLayerInset(1, dip2Px, dip2Px2, dip2Px, dip2Px2)
                viewHolder.itemView.setPadding(dip2Px, 0, 0, 0)
                viewHolder.itemView.singleClick {
                    // The file is looked up when the click happens, from the holder's current
                    // adapter position. This keeps the single listener correct after the holder is
                    // rebound to another file.
                    val childPositionForPosition = getChildPositionForPosition(0, viewHolder.adapterPosition)
                    val fileBean = stampBean.files[childPositionForPosition]
                    // A file with deleteStatus 1 only shows a toast and opens nothing.
                    if (fileBean.deleteStatus == 1) {
                        ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                        return@singleClick
                    }

                    // Builds the gallery from files whose icon is "2000" and that can be viewed.
                    // currentIndex is the clicked file's place in that filtered list. For example,
                    // with files A (image), B (not viewable) and C (image), clicking C gives the
                    // list [A, C] and index 1. If the clicked file is not in the list, the index
                    // equals the list size.
                    if (fileBean.isImage) {
                        val list = stampBean.files
                            .filter {
                                it.icon == "2000" && it.canView
                            }
                            .map {
                                Picture(stampBean.project().id, it.id, it.path, it.name)
                            }
                            .toList()
                        var currentIndex = 0
                        val arrayList = ArrayList(list)
                        for (item in arrayList) {
                            if (item.id == fileBean.id) {
                                break
                            }
                            currentIndex++
                        }
                        mContext.startActivity(ImagePreviewActivity.open(mContext, ArrayList(list), currentIndex, ""))
                    } else if (fileBean.isOssFile || fileBean.isOfficeOnline) {
                        mContext.startActivity(
                            if (fileBean.isOfficeOnline) ExcelPreviewActivity.open(
                                mContext,
                                fileBean
                            ) else PreviewActivity.open(mContext, fileBean)
                        )
                    }
                }
            }
        }
    }

    /**
     * The first header fills the summary fields. The second sets spacing and shows or hides the
     * remark and the record tab.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, position: Int) {
        when (getHeaderViewType(position)) {
            R.layout.header_stamp_detail_one -> {
                holder.containerView.findViewById<TextView>(R.id.txtTitle).text =
                    stampBean.stampType().name
                holder.containerView.findViewById<TextView>(R.id.txtStatus).text =
                    "当前状态：${stampBean.statusName}"
                holder.containerView.findViewById<TextView>(R.id.txtStatus)
                    .setTextColor(ContextCompat.getColor(context, stampBean.statusColor))
                // Number and time fall back to "无" when they are null or empty.
                holder.containerView.findViewById<TextView>(R.id.txtNumberValue).text =
                    stampBean.number?.takeIf { it.isNotEmpty() } ?: "无"
                // A non-null count always gives a non-empty string, so "无" appears here only when
                // count is null.
                holder.containerView.findViewById<TextView>(R.id.txtCountValue).text =
                    stampBean.count?.toString()?.takeIf { it.isNotEmpty() } ?: "无"
                holder.containerView.findViewById<TextView>(R.id.txtTimeValue).text =
                    stampBean.time?.takeIf { it.isNotEmpty() } ?: "无"
                holder.containerView.findViewById<IconFontTextView>(R.id.iftUserValue).loadAvatar(stampBean.user())
                holder.containerView.findViewById<TextView>(R.id.txtUserValue).text = stampBean.user().username
                val data = stampBean.files
                // The "无" label is shown only when there are no files, standing in for the empty
                // file group.
                holder.containerView.findViewById<TextView>(R.id.txtFileValue).visibility =
                    if (data.isEmpty()) View.VISIBLE else View.GONE
                holder.containerView.findViewById<TextView>(R.id.txtFileValue).text = "无"
            }
            R.layout.header_stamp_detail_two -> {
                val isFileEmpty = stampBean.files.isEmpty()
                // The 14dp top gap is added only when file rows sit above this header.
                holder.itemView.setPadding(0, if (isFileEmpty) 0 else WindowUtils.dip2Px(14F), 0, 0)
                val remark = stampBean.remark
                // The remark group is hidden when the remark is null or empty.
                if (remark.isNullOrEmpty()) {
                    holder.containerView.findViewById<Group>(R.id.groupNotes).visibility = View.GONE
                } else {
                    holder.containerView.findViewById<Group>(R.id.groupNotes).visibility = View.VISIBLE
                    holder.containerView.findViewById<TextView>(R.id.txtNotesValue).text = remark
                }
                val isRecordEmpty = stampBean.records.isEmpty()
                // The record tab group is shown only when at least one record exists.
                holder.containerView.findViewById<Group>(R.id.groupRecord).visibility = if (isRecordEmpty) View.GONE else View.VISIBLE
            }
            R.layout.item_comment_task_detail -> {
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentAvatar).visibility = View.GONE
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {

    }

    /**
     * Each child is bound by its group's layout, and childPosition indexes straight into files or
     * records.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_approval_file -> {
                val fileBean = stampBean.files[childPosition]
                holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(fileBean)
                holder.containerView.findViewById<TextView>(R.id.txtFileName).text = fileBean.name
            }
            R.layout.item_comment_task_detail -> {
                val recordInfo = stampBean.records[childPosition]

                holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentAvatar)
                    .visibility = View.GONE
                // The label is the member's name, a full-width space, then the date. In the date,
                // "-" becomes ".", "T" becomes a space, and everything from the last "." onward is
                // cut off.
                holder.containerView.findViewById<TextView>(R.id.txtName).text =
                    recordInfo.member().username + "　" + recordInfo.date.replace("-", ".").replace("T", " ")
                        .substringBeforeLast(".")
                holder.containerView.findViewById<TextView>(R.id.txtContent).text =
                    recordInfo.content

                // Recycled holders still hold the file views added for an earlier record. They are
                // cleared first so files are not shown twice or mixed between records.
                if (holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).childCount != 0) {
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList)
                        .removeAllViews()
                }
                // Inflates one view per attached file and appends it to llFileList. Each view gets
                // its own click listener, which captures that file and its record.
                recordInfo.fileList.forEach { fileBean ->
                    val view = LayoutInflater.from(holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).context)
                        .inflate(R.layout.item_view_approval_file_detail, null)
                    val iconImage: ImageView = view.findViewById(R.id.iftIcon)
                    iconImage.loadFileIcon(fileBean.fileBean)
                    view.findViewById<TextView>(R.id.txtFileName).text = fileBean.name
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).addView(view)
                    view.singleClick {
                        // The deleted-file check matches the one in group 0: it shows a toast and
                        // opens nothing.
                        if (fileBean.deleteStatus == 1) {
                            ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                            return@singleClick
                        }

                        // Same gallery logic as group 0, but limited to this record's files. Here
                        // icon is compared with the number 2000, and the project id comes from
                        // stampBean.projectId.
                        if (fileBean.isImage()) {
                            var currentIndex = 0
                            val list = recordInfo.fileList
                                .filter {
                                    it.icon == 2000 && it.canView
                                }
                                .map {
                                    Picture(
                                        stampBean.projectId,
                                        it.id, it.path, it.name
                                    )
                                }
                                .toList()
                            val arrayList = ArrayList(list)
                            for (item in arrayList) {
                                if (item.id == fileBean.id) {
                                    break
                                }
                                currentIndex++
                            }
                            mContext.startActivity(ImagePreviewActivity.open(mContext, ArrayList(list), currentIndex, ""))
                        } else if (fileBean.isOfficeOnline() || fileBean.isOssFile()) {
                            mContext.startActivity(
                                if (fileBean.isOfficeOnline()) ExcelPreviewActivity.open(
                                    mContext,
                                    fileBean.fileBean
                                ) else PreviewActivity.open(mContext, fileBean.fileBean)
                            )
                        }
                    }
                }
            }
        }
    }
}
