/*
 * Renders an expense detail screen as four fixed groups in a grouped RecyclerView: a summary
 * header, expense items, attached files, and a section for notes and records. Each group always
 * has a header and never a footer, and header and child view types are the layout resource ids
 * themselves. Assigning payDetailBean calls changeDataSet, and every count and bind then reads
 * that bean. onViewHolderCreated does one-time setup per view, such as a tab, background insets
 * and the file click handler, while the bind methods only fill content. Click handlers read the
 * bean at click time, so they see whichever bean is current then.
 */
package com.sysator.cicada.tools.finance.pay.detail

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
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.list.PayDetailBean
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * The activity is kept only to resolve colours through ContextCompat; starting activities and
 * reading strings go through the inherited mContext.
 */
class PayDetailAdapter(private val activity: Activity) : GroupedRecyclerViewAdapter(activity) {

    /**
     * Only assigning a new bean refreshes the list; changing its lists in place does not reach the
     * setter, so nothing is redrawn.
     */
    var payDetailBean = PayDetailBean()
        set(value) {
            field = value
            changeDataSet()
        }

    /**
     * Group 0 is the summary, 1 is the expense items, 2 is the files and 3 is the notes and
     * records; these indexes are hard-coded throughout the adapter.
     */
    override fun getGroupCount(): Int = 4

    /**
     * Group 0 and any index above 3 get no children, so with 3 files group 2 is its header plus 3
     * rows.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            1 -> payDetailBean.expendDetailList.size
            2 -> payDetailBean.files.size
            3 -> payDetailBean.records.size
            else -> 0
        }
    }

    /**
     * Because every group has a header, group 0 still shows its summary row even though it has no
     * children.
     */
    override fun hasHeader(groupPosition: Int): Boolean = true

    override fun hasFooter(groupPosition: Int): Boolean = false

    /**
     * Runs once per created holder, not on every bind, so the tab is added only once; adding it at
     * bind time would add another tab each time a holder is reused.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) { when (viewType) {
        R.layout.header_pay_detail_one -> {
            viewHolder.containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText =
                true
        }
        R.layout.header_stamp_detail_two -> {
            viewHolder.containerView.findViewById<TabLayout>(R.id.tabLayout).addTab(
                viewHolder.containerView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("记录")
            )
        }
        R.layout.item_approval_file -> {
            viewHolder.itemView.apply {
                // Assumes the file row background is a LayerDrawable, and the cast throws
                // otherwise; layer 1 is inset 14dp left and right and 2dp top and bottom, and the
                // content is padded 14dp to match.
                val drawable = background as LayerDrawable
                val leftMargin = WindowUtils.dip2Px(14f)
                val topAndBottomMargin = WindowUtils.dip2Px(2f)
                drawable.setLayerInset(1, leftMargin, topAndBottomMargin, leftMargin, topAndBottomMargin)
                setPadding(leftMargin, 0, 0, 0)
            }
            // The position is worked out when the click happens, from the current adapterPosition,
            // because the holder is reused for different rows; group 2 is fixed since only file
            // rows use this layout.
            viewHolder.itemView.singleClick {
                val childPosition = getChildPositionForPosition(2, viewHolder.adapterPosition)
                val bean = payDetailBean.files[childPosition]
                // The checks run in order: deleted files (deleteStatus 1) only show a toast, then
                // images open the gallery, then online office or OSS files open a preview; any
                // other file does nothing.
                when {
                    (bean.deleteStatus == 1) -> ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                    bean.isImage -> {
                        // The gallery holds only files with icon "2000" and canView, each tagged
                        // with the project id, so files that cannot be viewed are left out of the
                        // swipe list.
                        val list = ArrayList(payDetailBean.files.filter { it.icon == "2000" && it.canView }
                            .map { Picture(payDetailBean.projectInfo().id, it.id, it.path, it.name) })
                        // A linear search finds the clicked file's index in the gallery list; if
                        // no entry matches, pos ends equal to list.size.
                        var pos = 0
                        while (pos < list.size) {
                            if (list[pos].id == bean.id) break
                            pos++
                        }
                        mContext.apply {
                            startActivity(ImagePreviewActivity.open(this, list, pos, ""))
                        }
                    }
                    (bean.isOssFile || bean.isOfficeOnline) -> {
                        // isOfficeOnline wins when both flags are set, opening
                        // ExcelPreviewActivity; otherwise PreviewActivity gets the file.
                        mContext.startActivity(
                            if (bean.isOfficeOnline) ExcelPreviewActivity.open(
                                mContext,
                                bean
                            ) else PreviewActivity.open(mContext, bean)
                        )
                    }
                }
            }
        }
        else -> {}
    } }

    /**
     * Any group index outside 0 to 3 maps to 0.
     */
    override fun getHeaderViewType(groupPosition: Int): Int = when (groupPosition) {
        0 -> R.layout.header_pay_detail_one
        1 -> R.layout.header_pay_detail_two
        2 -> R.layout.header_pay_detail_three
        3 -> R.layout.header_stamp_detail_two
        else -> 0
    }

    override fun getFooterLayout(groupPosition: Int): Int = groupPosition

    override fun getHeaderLayout(groupPosition: Int): Int = groupPosition

    override fun getChildLayout(groupPosition: Int): Int = groupPosition

    /**
     * The position is used as a group index. The group 1 header has no branch here and keeps its
     * layout as inflated. The time shows "无" when null, turns dashes into dots and drops
     * everything from "T" onward.
     */
    override fun onBindHeaderViewHolder(holder: CacheViewHolder, position: Int) {
        with(holder) {
            when (getHeaderViewType(position)) {
                R.layout.header_pay_detail_one -> {
                    containerView.findViewById<TextView>(R.id.txtTitle).text =
                        payDetailBean.expendName
                    // 当前状态
                    containerView.findViewById<TextView>(R.id.txtStatus).text =
                        "当前状态：${payDetailBean.statusName}"
                    // statusColor is treated as a colour resource id, not a colour value.
                    containerView.findViewById<TextView>(R.id.txtStatus)
                        .setTextColor(ContextCompat.getColor(activity, payDetailBean.statusColor))

                    //  支出金额
                    containerView.findViewById<TextView>(R.id.txtPayMoneyValue).text =
                        FormatNumber.addThousandMoneySeparator(payDetailBean.expendMoney)

                    //  申请时间
                    containerView.findViewById<TextView>(R.id.txtTimeValue).text =
                        (payDetailBean.createTime ?: "无").replace("-", ".").substringBefore("T")

                    //  申请人
                    if (payDetailBean.isFinanceHandle) {
                        // The applicant avatar and name are shown only when isFinanceHandle is
                        // set; otherwise the whole group is hidden.
                        containerView.findViewById<Group>(R.id.groupUser).visibility = View.VISIBLE
                        containerView.findViewById<IconFontTextView>(R.id.iftUserValue)
                            .loadAvatar(payDetailBean.user())
                        containerView.findViewById<TextView>(R.id.txtUserValue).text =
                            payDetailBean.user().username
                    } else {
                        containerView.findViewById<Group>(R.id.groupUser).visibility = View.GONE
                    }
                }
                R.layout.header_pay_detail_three -> {
                    // With no files the divider and "无" placeholder appear in place of rows; with
                    // files both are hidden because the files are listed as children.
                    val isNull = payDetailBean.files.isEmpty()

                    containerView.findViewById<View>(R.id.divider_pay_detail_three).visibility =
                        if (isNull) View.VISIBLE else View.GONE
                    containerView.findViewById<TextView>(R.id.txtFileValue).visibility =
                        if (isNull) View.VISIBLE else View.GONE
                    containerView.findViewById<TextView>(R.id.txtFileValue).text = "无"
                }
                R.layout.header_stamp_detail_two -> {
                    val isFileNull = payDetailBean.files.isEmpty()
                    // Top padding is 14dp when files are listed above this header and 0 when there
                    // are none.
                    itemView.setPadding(
                        0,
                        if (isFileNull) 0 else WindowUtils.dip2Px(14f),
                        0,
                        0
                    )
                    // note
                    if (payDetailBean.remark.isNullOrEmpty()) {
                        // A null or empty remark hides the whole notes group.
                        containerView.findViewById<Group>(R.id.groupNotes).visibility = View.GONE
                    } else {
                        containerView.findViewById<Group>(R.id.groupNotes).visibility = View.VISIBLE
                        containerView.findViewById<TextView>(R.id.txtNotesValue).text =
                            payDetailBean.remark
                    }

                    // record
                    val isTxtNull = payDetailBean.records.isNullOrEmpty()
                    // The records title group appears only when at least one record exists; a null
                    // list is treated like an empty one.
                    containerView.findViewById<Group>(R.id.groupRecord).visibility =
                        if (!isTxtNull) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Left empty because hasFooter is always false.
     */
    override fun onBindFooterViewHolder(holder: CacheViewHolder, position: Int) {

    }

    /**
     * The child view type is chosen by group alone; group 0 and unknown groups get 0, which
     * matches no branch in onBindChildViewHolder.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            1 -> R.layout.pay_detail_child
            2 -> R.layout.item_approval_file
            3 -> R.layout.item_comment_task_detail
            else -> 0
        }
    }

    /**
     * childPosition indexes straight into the list that getChildrenCount used for that group.
     */
    override fun onBindChildViewHolder(
        holder: CacheViewHolder,
        groupPosition: Int,
        childPosition: Int
    ) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.pay_detail_child -> {
                // Items are numbered from 1, so childPosition 0 shows as "支出明细(1)"; a null or
                // blank type or remark shows "无".
                val detail = payDetailBean.expendDetailList[childPosition]
                //  支出明细
                holder.containerView.findViewById<TextView>(R.id.txtPayDetailTitleKey).text =
                    "支出明细(${childPosition + 1})"

                // 类型
                holder.containerView.findViewById<TextView>(R.id.txtPayTypeKey).text = "类型"
                holder.containerView.findViewById<TextView>(R.id.txtPayTypeValue).text =
                    detail.expendTypeName?.takeIf { it.isNotEmpty() } ?: "无"

                // 金额
                holder.containerView.findViewById<TextView>(R.id.txtPayAmountKey).text = "金额"
                // The amount is shown with thousand separators through FormatNumber.
                holder.containerView.findViewById<TextView>(R.id.txtPayAmountValue).text =
                    FormatNumber.addThousandMoneySeparator(detail.amount)

                // 备注
                holder.containerView.findViewById<TextView>(R.id.txtPayRemarkKey).text = "备注"
                holder.containerView.findViewById<TextView>(R.id.txtPayRemarkValue).text =
                    detail.remark?.takeIf { it.isNotEmpty() } ?: "无"
            }
            R.layout.item_approval_file -> {
                // The icon is chosen by loadFileIcon from the file bean, and the name is taken as
                // is.
                val bean = payDetailBean.files[childPosition]
                holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(bean)
                holder.containerView.findViewById<TextView>(R.id.txtFileName).text = bean.name
            }
            R.layout.item_comment_task_detail -> {
                // The avatar is always hidden for record rows.
                val info = payDetailBean.records[childPosition]

                // hide avatar
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentAvatar)
                    .visibility = View.GONE

                // Shows the member name, a full-width space, then the date with dashes removed and
                // "T" replaced by a dot.
                holder.containerView.findViewById<TextView>(R.id.txtName)
                    .text =
                    "${info.member().username}　${info.date.replace("-", "").replace("T", ".")
                        .substringBeforeLast("")}"
                holder.containerView.findViewById<TextView>(R.id.txtContent).text = info.content

                //file List
                if (holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).childCount != 0)
                    // A reused holder still holds the file views of its previous record, so they
                    // are cleared first; without this, files would pile up across binds.
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList)
                        .removeAllViews()
                // One row is inflated per attached file with no parent, so it gets the
                // LinearLayoutCompat's default layout params when added.
                info.fileList.forEach { bean ->
                    val inflate =
                        LayoutInflater.from(holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).context)
                            .inflate(R.layout.item_view_approval_file_detail, null).apply {
                                findViewById<ImageView>(R.id.iftIcon).loadFileIcon(bean.fileBean)
                                findViewById<TextView>(R.id.txtFileName).text = bean.name
                            }
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList)
                        .addView(inflate)

                    // Follows the same order as file rows, but the gallery is built only from this
                    // record's own files, here matching icon as the number 2000 and using
                    // payDetailBean.projectId.
                    inflate.singleClick {
                        when {
                            (bean.deleteStatus == 1) -> ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                            bean.isImage() -> {
                                val list = ArrayList(
                                    info.fileList.filter { it.icon == 2000 && it.canView }
                                        .map {
                                            Picture(
                                                payDetailBean.projectId,
                                                it.id,
                                                it.path,
                                                it.name
                                            )
                                        })
                                // If the clicked file is not in the gallery list, p ends equal to
                                // list.size.
                                var p = 0
                                while (p < list.size) {
                                    if (list[p].id == bean.id) break
                                    p++
                                }
                                mContext.apply {
                                    startActivity(ImagePreviewActivity.open(this, list, p, ""))
                                }
                            }
                            // Online office files open in ExcelPreviewActivity and OSS files in
                            // PreviewActivity, both given the wrapped fileBean.
                            bean.isOfficeOnline() || bean.isOssFile() -> {
                                mContext.startActivity(
                                    if (bean.isOfficeOnline()) ExcelPreviewActivity.open(
                                        mContext,
                                        bean.fileBean
                                    ) else PreviewActivity.open(mContext, bean.fileBean)
                                )
                            }
                        }
                    }
                }
            }
            else -> {}
        }
    }
}
