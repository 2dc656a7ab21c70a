/*
 * Drives a two-group RecyclerView screen for one invoice. Group 0 has a header filled with the
 * invoice's fields, followed by one row per attached file. Group 1 has a header with notes and a
 * records tab, followed by one row per record, each listing that record's own attachments.
 * Assigning invoiceBean calls changeDataSet, and every count and bind then reads from that bean.
 * Click handlers on file rows are set once, when the holder is created, and they look up their
 * file at click time. Record attachment views are rebuilt on every bind.
 */
package com.sysator.cicada.tools.finance.invoice.detail

import android.app.Activity
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.list.InvoiceDetailBean
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.utils.glide.loadFileIcon
import kotlinx.android.synthetic.main.header_invoice_detail_one.editDutyParagraphValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.editTaxAmountValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.editTaxRateValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.group_time
import kotlinx.android.synthetic.main.header_invoice_detail_one.iftUserValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtAccountValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtAddressValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtAmountValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtAssociatedReceiptsValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtContactValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtFileValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtNumberValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtPhoneValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtStatus
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtTimeValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtTitle
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtTitleValue
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtUserKey
import kotlinx.android.synthetic.main.header_invoice_detail_one.txtUserValue
import kotlinx.android.synthetic.main.header_stamp_detail_two.groupNotes
import kotlinx.android.synthetic.main.header_stamp_detail_two.groupRecord
import kotlinx.android.synthetic.main.header_stamp_detail_two.tabLayout
import kotlinx.android.synthetic.main.header_stamp_detail_two.txtNotesValue
import kotlinx.android.synthetic.main.item_comment_task_detail.view.iftCommentAvatar
import kotlinx.android.synthetic.main.item_comment_task_detail.view.llFileList
import kotlinx.android.synthetic.main.item_comment_task_detail.view.txtContent
import kotlinx.android.synthetic.main.item_comment_task_detail.view.txtName
import kotlinx.android.synthetic.main.item_view_approval_file_detail.view.iftIcon
import kotlinx.android.synthetic.main.item_view_approval_file_detail.view.txtFileName

class InvoiceDetailAdapter(private val activity: Activity) : GroupedRecyclerViewAdapter(activity) {
    /**
     * Single source for all counts and binds; starts as an empty default bean, and each assignment
     * calls changeDataSet so the list reflects the new invoice.
     */
    var invoiceBean = InvoiceDetailBean()
        set(value) {
            field = value
            changeDataSet()
        }

    /**
     * Group 0 has one child per file and group 1 has one per record; for example, 3 files and 2
     * records give 3 and 2 children.
     */
    override fun getChildrenCount(groupPosition: Int) = when (groupPosition) {
        0 -> invoiceBean.files.size
        1 -> invoiceBean.records.size
        else -> 0
    }

    /**
     * Runs once per new holder rather than per bind, so setup here is not repeated when a recycled
     * holder is rebound, and clicks must resolve their data from the current adapter position.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_invoice_detail_one -> {
                viewHolder.txtTitle.paint?.isFakeBoldText = true
            }
            R.layout.header_stamp_detail_two -> {
                // Added at creation time, so rebinding the header never adds a second tab.
                viewHolder.tabLayout.addTab(viewHolder.tabLayout.newTab().setText("记录"))
            }
            R.layout.item_approval_file -> {
                // Inset the card layer of the background and indent the item
                val drawable = viewHolder.itemView.background as LayerDrawable
                // The same 14dp value serves as the card's side inset and the row's left padding.
                // The cast below assumes the background is a LayerDrawable with a layer at index
                // 1.
                val horizontal = WindowUtils.dip2Px(14f)
                val vertical = WindowUtils.dip2Px(2f)
                drawable.setLayerInset(1, horizontal, vertical, horizontal, vertical)
                viewHolder.itemView.setPadding(horizontal, 0, 0, 0)

                viewHolder.itemView.singleClick {
                    // Maps the holder's flat adapter position to an index within group 0's
                    // children, which indexes files directly.
                    val position = getChildPositionForPosition(0, viewHolder.adapterPosition)
                    val bean = invoiceBean.files[position]

                    // A deleteStatus of 1 shows the file_is_deleted toast and opens nothing.
                    if (bean.deleteStatus == 1) {
                        ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                        return@singleClick
                    }

                    when {
                        bean.isImage -> {
                            // The gallery holds only viewable files with icon "2000". The start
                            // index is the count of pictures before the tapped one; for ids A, B,
                            // C with B tapped, takeWhile keeps A, so the gallery opens at 1.
                            val list = ArrayList(invoiceBean.files.filter { it.icon == "2000" && it.canView }
                                    .map {
                                        Picture(invoiceBean.projectInfo().id, it.id, it.path, it.name)
                                    }
                            )
                            mContext.startActivity(ImagePreviewActivity.open(mContext, list, list.takeWhile { it.id != bean.id }.size, ""))
                        }

                        // Office-online files go to ExcelPreviewActivity even if they are also OSS
                        // files; other OSS files go to PreviewActivity. Files matching no branch
                        // do nothing on click.
                        bean.isOssFile || bean.isOfficeOnline -> {
                            mContext.startActivity(when {
                                bean.isOfficeOnline -> ExcelPreviewActivity.open(mContext, bean)
                                else -> PreviewActivity.open(mContext, bean)
                            })
                        }
                    }
                }
            }
        }
    }

    override fun getChildLayout(groupPosition: Int) = groupPosition
    /**
     * The layout id doubles as the view type, and it is matched by the same ids in
     * onViewHolderCreated and the bind methods.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_approval_file
            1 -> R.layout.item_comment_task_detail
            else -> 0
        }
    }

    override fun getFooterLayout(groupPosition: Int) = groupPosition
    /**
     * The count is fixed at two groups, so the else branches in the type and count methods are not
     * reached through this count.
     */
    override fun getGroupCount() = 2
    override fun getHeaderLayout(groupPosition: Int) = groupPosition
    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_invoice_detail_one
            1 -> R.layout.header_stamp_detail_two
            else -> 0
        }
    }

    /**
     * Every group has a header and none has a footer, so onBindFooterViewHolder has nothing to
     * bind.
     */
    override fun hasFooter(groupPosition: Int) = false
    override fun hasHeader(groupPosition: Int) = true
    /**
     * Dispatches on the same view type used at creation, so group 0 binds files and group 1 binds
     * records.
     */
    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_approval_file -> {
                val bean = invoiceBean.files[childPosition]

                holder.containerView.iftIcon.loadFileIcon(bean)
                holder.containerView.txtFileName.text = bean.name
            }
            R.layout.item_comment_task_detail -> {
                val info = invoiceBean.records[childPosition]
                val itemView = holder.containerView

                with(itemView) {
                    // Record rows reuse the comment layout but always hide its avatar.
                    iftCommentAvatar.visibility = View.GONE
                    // The name is followed by a full-width space and the reformatted date: dashes
                    // become spaces, T becomes a dot, and the text after the last dot is dropped.
                    // A value with fractional seconds loses only that part; without one, the dot
                    // that replaced T is last, so the time is cut.
                    txtName.text = "${info.member().username}　${info.date.replace("-", " ").replace("T", ".").substringBeforeLast(".")}"
                    txtContent.text = info.content

                    // Holders are recycled, so the previous record's file views are removed before
                    // this record's are added; otherwise they would pile up.
                    if (llFileList.childCount != 0) {
                        llFileList.removeAllViews()
                    }

                    for (bean in info.fileList) {
                        val fileView = LayoutInflater.from(llFileList.context).inflate(R.layout.item_view_approval_file_detail, null)

                        fileView.iftIcon.loadFileIcon(bean.fileBean)

                        fileView.txtFileName.text = bean.name

                        llFileList.addView(fileView)

                        // Unlike group 0, this handler can capture bean and info directly, because
                        // the file views are recreated on every bind.
                        fileView.singleClick {

                            if (bean.deleteStatus == 1) {
                                ToastUtils.showToast(mContext.getString(R.string.file_is_deleted))
                                return@singleClick
                            }

                            when {
                                bean.isImage() -> {
                                    // The gallery is limited to this record's own viewable images,
                                    // with the start index found the same way as for invoice
                                    // files.
                                    val list = ArrayList(info.fileList.filter { it.icon == 2000 && it.canView }
                                            .map {
                                                Picture(invoiceBean.projectId, it.id, it.path, it.name)
                                            }
                                    )
                                    mContext.startActivity(ImagePreviewActivity.open(mContext, list, list.takeWhile { it.id != bean.id }.size, ""))
                                }

                                // Office-online is again checked first, and the nested fileBean is
                                // what gets passed to the preview screens.
                                bean.isOfficeOnline() || bean.isOssFile() -> {
                                    mContext.startActivity(when {
                                        bean.isOfficeOnline() -> ExcelPreviewActivity.open(mContext, bean.fileBean)
                                        else -> PreviewActivity.open(mContext, bean.fileBean)
                                    })
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBindFooterViewHolder(holder: CacheViewHolder, groupPosition: Int) {

    }

    override fun onBindHeaderViewHolder(holder: CacheViewHolder, groupPosition: Int) {
        holder.run {
            when (getHeaderViewType(groupPosition)) {
                R.layout.header_invoice_detail_one -> {
                    txtTitle.text = invoiceBean.invoiceType().name
                    // Both branches set visibility, so a recycled header never keeps the
                    // handler/time group from an earlier bind.
                    if (invoiceBean.isFinanceHandle){
                        group_time.visibility = View.VISIBLE
                        // Dashes become dots and everything from T on is dropped, leaving only the
                        // date part. A null or empty result shows "无".
                        txtTimeValue.text = invoiceBean.updateTime?.replace("-",".")?.substringBefore("T")?.takeIf { it.isNotEmpty() }
                                ?: "无"
                        txtUserKey.text = "经手人"
                        // The text is cleared before loadAvatar runs on the same view.
                        iftUserValue.text = ""
                        iftUserValue.loadAvatar(invoiceBean.user())
                        txtUserValue.text = invoiceBean.user().username
                    }else{
                        group_time.visibility = View.GONE
                    }
                    txtStatus.text = "当前状态：${invoiceBean.run { statusName }}"
                    // statusColor is passed to ContextCompat.getColor, so it must be a color
                    // resource id, not a color value.
                    txtStatus.setTextColor(ContextCompat.getColor(activity,invoiceBean.run { statusColor }))
                    // Each optional text field shows "无" when it is null or empty.
                    txtNumberValue.text = invoiceBean.number?.takeIf { it.isNotEmpty() } ?: "无"
                    txtAmountValue.text = FormatNumber.addThousandMoneySeparator(invoiceBean.amount)
                    txtTitleValue.text = invoiceBean.title?.takeIf { it.isNotEmpty() } ?: "无"
                    editDutyParagraphValue.text = invoiceBean.dutyNumber?.takeIf { it.isNotEmpty() } ?: "无"
                    // A non-empty rate gets a percent sign, so "13" shows as "13%".
                    editTaxRateValue.text = if (invoiceBean.taxRate.isNullOrEmpty()) "无" else invoiceBean.taxRate + "%"
                    editTaxAmountValue.text = FormatNumber.addThousandMoneySeparator(invoiceBean.taxAmount)
                    txtAccountValue.text = invoiceBean.account?.takeIf { it.isNotEmpty() } ?: "无"
                    txtAddressValue.text = invoiceBean.address?.takeIf { it.isNotEmpty() } ?: "无"
                    txtContactValue.text = invoiceBean.contact?.takeIf { it.isNotEmpty() } ?: "无"
                    txtPhoneValue.text = invoiceBean.phone?.takeIf { it.isNotEmpty() } ?: "无"
                    val isFileEmpty = invoiceBean.files.isEmpty()
                    // The "无" placeholder appears only when there are no files; otherwise the file
                    // rows below this header stand in for it.
                    txtFileValue.visibility = if (isFileEmpty) View.VISIBLE else View.GONE
                    txtFileValue.text = "无"
                    txtAssociatedReceiptsValue.text = invoiceBean.getIncomeList_2()
                }
                R.layout.header_stamp_detail_two -> {
                    val isEmpty = invoiceBean.files.isEmpty()

                    // The 14dp top gap is added only when file rows sit above this header; with no
                    // files, the padding is 0.
                    itemView.setPadding(0, if (isEmpty) 0 else WindowUtils.dip2Px(14f), 0, 0)

                    // The notes block is hidden for a null or empty remark and shown with its text
                    // otherwise.
                    if (invoiceBean.remark.isNullOrEmpty()) {
                        groupNotes.visibility = View.GONE
                    } else {
                        groupNotes.visibility = View.VISIBLE
                        txtNotesValue.text = invoiceBean.remark
                    }

                    val isEmpty2 = invoiceBean.records.isEmpty()
                    // The records section is hidden when there are no records, which is also when
                    // group 1 has zero children.
                    groupRecord.visibility = if (isEmpty2) View.GONE else View.VISIBLE
                }
            }
        }
    }

}
