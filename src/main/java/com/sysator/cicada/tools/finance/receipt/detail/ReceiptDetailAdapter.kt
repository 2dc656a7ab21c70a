/*
 * Shows one receipt's details as a grouped list: group 0 holds a header with the receipt's fields
 * followed by its attached files, and group 1 holds a header with notes and a tab followed by the
 * history records. Assigning receiptBean rebuilds the whole list, and every count and bind reads
 * that one shared bean. View types are layout resource ids, so the same id picks the layout, the
 * setup branch in onViewHolderCreated and the bind branch. Click handling is attached once per
 * holder at creation and reads the current bean when tapped, so it stays correct after the data is
 * replaced.
 */
package com.sysator.cicada.tools.finance.receipt.detail

import android.app.Activity
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import com.sysator.cicada.tools.finance.list.ReceiptDetailBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * Needs an Activity because the status color is resolved against it; the same object is passed to
 * the base adapter.
 */
class ReceiptDetailAdapter(private val activity: Activity) : GroupedRecyclerViewAdapter(activity) {

    /**
     * The setter calls changeDataSet, so replacing the bean refreshes both groups at once;
     * changing the bean's inner lists in place does not refresh anything.
     */
    var receiptBean: ReceiptDetailBean = ReceiptDetailBean()
        set(value) {
            field = value
            changeDataSet()
        }

    /**
     * The group count is fixed, so both headers show even when the files and records lists are
     * empty.
     */
    override fun getGroupCount(): Int {
        return 2
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> receiptBean.files.size
            1 -> receiptBean.records.size
            else -> 0
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    /**
     * The returned layout id is also the view type; getHeaderLayout and getChildLayout hand it
     * back unchanged as the layout to inflate.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_receipt_detail_one
            1 -> R.layout.header_stamp_detail_two
            else -> 0
        }
    }

    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Never reached in practice, because hasFooter is false for every group.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return viewType
    }

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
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
     * Runs once per new holder, not on each bind, so the tab, the bold paint and the click
     * listener are not added again when views are recycled.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_receipt_detail_one -> {
                viewHolder.containerView.findViewById<TextView>(R.id.txtTitle).paint?.isFakeBoldText = true
            }
            R.layout.header_stamp_detail_two -> {
                // Each header holder created here gets exactly one tab.
                viewHolder.containerView.findViewById<TabLayout>(R.id.tabLayout).addTab(
                    viewHolder.containerView.findViewById<TabLayout>(R.id.tabLayout).newTab().setText("记录")
                )
            }
            R.layout.item_approval_file -> {
                // Assumes the item background is a LayerDrawable with at least two layers; layer 1
                // is inset 14dp at the sides and 2dp at the top and bottom, and the 14dp left
                // padding lines the content up with that inset.
                val drawable = viewHolder.itemView.background as LayerDrawable
                val insets = WindowUtils.dip2Px(14f)
                val heightSpace = WindowUtils.dip2Px(2f)
                drawable.setLayerInset(1, insets, heightSpace, insets, heightSpace)
                viewHolder.itemView.setPadding(insets, 0, 0, 0)

                viewHolder.itemView.singleClick {
                    // The index is worked out at tap time from the holder's current adapter
                    // position, so it follows the data bound now rather than when the holder was
                    // made.
                    val index = getChildPositionForPosition(0, viewHolder.adapterPosition)
                    val data = receiptBean.files[index]

                    // Files with deleteStatus 1 only show a toast and open nothing.
                    if (data.deleteStatus == 1) {
                        ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                        return@singleClick
                    }

                    if (data.isImage) {
                        // Only files whose icon equals "2000" and whose canView is true go into
                        // the gallery; each Picture carries the receipt id, file id, path and
                        // name.
                        val images = ArrayList(receiptBean.files.filter {
                            it.icon == "2000" && it.canView
                        }.map { Picture(receiptBean.id, it.id, it.path, it.name) }.toList())
                        // Position of the clicked file among the previewable images, or the list size if absent
                        var indexImage = 0
                        // For example, if the tapped file is the third matching image, the loop
                        // stops with indexImage 2.
                        for (picture in images) {
                            if (picture.id == data.id) break
                            indexImage++
                        }
                        mContext.startActivity(ImagePreviewActivity.open(mContext, images, indexImage, ""))
                    } else if (data.isOssFile || data.isOfficeOnline) {
                        mContext.startActivity(
                            if (data.isOfficeOnline) {
                                ExcelPreviewActivity.open(mContext, data)
                            } else {
                                PreviewActivity.open(mContext, data)
                            }
                        )
                    }
                }
            }
        }
    }

    /**
     * Picks the branch from the group's header type, so group 0 always binds the field summary and
     * group 1 always binds notes and records.
     */
    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {
        when (getHeaderViewType(groupPosition)) {
            R.layout.header_receipt_detail_one -> {
                viewHolder.run {
                    containerView.apply {
                        // The bank group is shown only for the "转账" payment method; each bank
                        // field falls back to "无" when it is null or empty.
                        val isBankTransfer = receiptBean.getPaymentMethod() == "转账"
                        if (isBankTransfer) {
                            // 银行信息Group
                            findViewById<Group>(R.id.bankGroup).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.txtBankNameValue).text =
                                receiptBean.bank.let { if (it.isNullOrEmpty()) "无" else it }
                            findViewById<TextView>(R.id.txtSerialNumberValue).text =
                                receiptBean.bankNumber.let { if (it.isNullOrEmpty()) "无" else it }
                            findViewById<TextView>(R.id.txtBankNumberValue).text =
                                receiptBean.bankAccount.let { if (it.isNullOrEmpty()) "无" else it }
                        } else {
                            findViewById<Group>(R.id.bankGroup).visibility = View.GONE
                        }
                        // 付款主题
                        findViewById<TextView>(R.id.txtTitle).text =
                            receiptBean.useName.let { if (it.isNullOrEmpty()) "无" else it }
                        // 当前状态
                        findViewById<TextView>(R.id.txtStatus).text = "当前状态：${receiptBean.statusName}"

                        // The time and handler rows appear only when isFinanceHandle is true, and
                        // they stay hidden otherwise.
                        if (receiptBean.isFinanceHandle) {
                            findViewById<Group>(R.id.time_group).visibility = View.VISIBLE
                            // Dashes become dots and everything from "T" onward is dropped, so
                            // "YYYY-MM-DDThh:mm" shows as "YYYY.MM.DD"; a null or empty time shows
                            // "无".
                            findViewById<TextView>(R.id.txtPayTimeValue).text = receiptBean.incomeTime?.replace("-", ".")?.substringBefore("T").let {
                                if (it.isNullOrEmpty()) "无" else it
                            }
                            // The label text depends only on whether status equals 3.
                            findViewById<TextView>(R.id.txtPayTimeKey).text =
                                if (receiptBean.status == 3) "收款日期" else "日期"
                            loadAvatar(findViewById<IconFontTextView>(R.id.iftUserValue), receiptBean.user())
                            findViewById<TextView>(R.id.txtUserValue).text = receiptBean.user().username
                        } else {
                            findViewById<Group>(R.id.time_group).visibility = View.GONE
                        }

                        // 当前状态颜色
                        findViewById<TextView>(R.id.txtStatus)
                            .setTextColor(ContextCompat.getColor(activity, receiptBean.statusColor)
                        )
                        // 收款金额
                        findViewById<TextView>(R.id.txtAmountValue).text =
                            receiptBean.incomeMoney.let { if (it.isNullOrEmpty()) "无" else "${it}元" }
                        // 收款方式
                        findViewById<TextView>(R.id.txtPaymentMethodValue).text =
                            receiptBean.getPaymentMethod().let { if (it.isNullOrEmpty()) "无" else it }
                        // 收款人
                        findViewById<TextView>(R.id.txtPayNameValue).text =
                            receiptBean.payName.let { if (it.isNullOrEmpty()) "无" else it }
                        // 关联发票
                        findViewById<TextView>(R.id.txtAssociatedInvoiceValue).text =
                            receiptBean.getAssociatedInvoices().let { if (it.isNullOrEmpty()) "无" else it }

                        // This text is a placeholder shown only when there are no files; when
                        // files exist they appear as child rows below the header.
                        val isEmptyFile = receiptBean.files.isEmpty()
                        findViewById<TextView>(R.id.txtFileValue).visibility =
                            if (isEmptyFile) View.VISIBLE else View.GONE
                        findViewById<TextView>(R.id.txtFileValue).text = "无"
                    }
                }
            }
            R.layout.header_stamp_detail_two -> {
                // The 14dp top padding separates this header from the file rows above, and it
                // drops to 0 when there are no files.
                viewHolder.itemView.setPadding(
                    0, if (receiptBean.files.isEmpty()) {
                        0} else {
                        WindowUtils.dip2Px(14f)}, 0, 0)

                // Notes are hidden when the remark is null or empty.
                if (receiptBean.remark.isNullOrEmpty()) {
                    viewHolder.containerView.findViewById<Group>(R.id.groupNotes).visibility = View.GONE
                } else {
                    viewHolder.containerView.findViewById<Group>(R.id.groupNotes).visibility = View.VISIBLE
                    viewHolder.containerView.findViewById<TextView>(R.id.txtNotesValue).text = receiptBean.remark
                }

                // The record section title shows only if there is at least one record.
                viewHolder.containerView.findViewById<Group>(R.id.groupRecord).visibility = if (receiptBean.records.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
    }

    /**
     * childPosition indexes straight into the matching list, because group 0's child count is
     * files.size and group 1's is records.size.
     */
    override fun onBindChildViewHolder(viewHolder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_approval_file -> {
                val data = receiptBean.files[childPosition]

                viewHolder.containerView.findViewById<ImageView>(R.id.iftIcon).let { imgCover ->
                    loadFileIcon(imgCover, data)
                }
                viewHolder.containerView.findViewById<TextView>(R.id.txtFileName).text = data.name
            }
            R.layout.item_comment_task_detail -> {
                val data = receiptBean.records[childPosition]

                // 头像
                viewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCommentAvatar).visibility = View.GONE
                //  姓名、时间
                val date = data.createTime?.replace("-", ".")?.replace("T", " ")?.substringBeforeLast(".")
                // The name and the time are separated by an ideographic (full-width) space.
                viewHolder.containerView.findViewById<TextView>(R.id.txtName).text =
                    "${data.member().username}\u3000$date"

                viewHolder.containerView.findViewById<TextView>(R.id.txtContent).text = data.content
            }
        }
    }

    /**
     * Left empty because no group has a footer.
     */
    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder, groupPosition: Int) {}
}
