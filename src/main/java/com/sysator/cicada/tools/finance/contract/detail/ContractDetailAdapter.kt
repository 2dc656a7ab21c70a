/*
 * Shows one contract's details in a two-group list: group 0 has a header with the contract's
 * fields followed by one row per attachment, and group 1 has a header with notes and a single tab
 * followed by one row per record. All counts, view types and binds read the current contractBean,
 * so replacing it refreshes the whole list. Row click listeners are attached once, when a holder
 * is created. They find their item only at click time, so recycled holders open the right file. A
 * click on a file either shows a toast for a deleted file, opens an image gallery of the viewable
 * pictures, or opens a document preview.
 */
package com.sysator.cicada.tools.finance.contract.detail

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
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.lawcase.file.preview.image.ImagePreviewActivity
import com.sysator.cicada.lawcase.file.preview.image.Picture
import com.sysator.cicada.lawcase.file.preview.others.ExcelPreviewActivity
import com.sysator.cicada.lawcase.file.preview.others.PreviewActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.finance.list.ContractDetailBean
import com.sysator.cicada.tools.finance.stamp.create.RecordInfo
import com.sysator.cicada.utils.FormatNumber
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadFileIcon
import com.sysator.cicada.view.iconfont.IconFontTextView

class ContractDetailAdapter(
    private val activity: Activity
) : GroupedRecyclerViewAdapter(activity) {

    /**
     * Only assigning a new bean runs the setter and changeDataSet; changing the bean's attachments
     * or records lists in place does not, so the counts below would go stale.
     */
    var contractBean: ContractDetailBean = ContractDetailBean()
        set(value) {
            field = value
            changeDataSet()
        }

    override fun getChildrenCount(groupPosition: Int): Int {
        // Group 0 has one child per attachment and group 1 has one per record, so an empty list
        // leaves just that group's header.
        return when (groupPosition) {
            0 -> {
                contractBean.attachments.size
            }
            1 -> {
                contractBean.records.size
            }
            else -> {
                0
            }
        }
    }

    /**
     * Returns the group index, not a layout id; the layout ids are carried by getChildViewType and
     * getHeaderViewType.
     */
    override fun getChildLayout(groupPosition: Int): Int = groupPosition

    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.item_approval_file
            1 -> R.layout.item_comment_task_detail
            else -> 0
        }
    }

    override fun getFooterLayout(groupPosition: Int): Int = groupPosition

    override fun getGroupCount(): Int {
        return 2
    }

    override fun getHeaderLayout(groupPosition: Int): Int = groupPosition

    override fun getHeaderViewType(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> R.layout.header_contract_detail_one
            1 -> R.layout.header_stamp_detail_two
            else -> {
                0
            }
        }
    }

    override fun hasFooter(groupPosition: Int): Boolean = false

    /**
     * Every group has a header and none has a footer, so the list is always header 0, attachments,
     * header 1, records.
     */
    override fun hasHeader(groupPosition: Int): Boolean = true

    /**
     * Runs once per created holder, not per bind, so setup done here (bold title, the single tab,
     * insets and click listeners) is never repeated when a holder is recycled.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
        when (viewType) {
            R.layout.header_contract_detail_one -> {
                val txtTitle: TextView = viewHolder.containerView.findViewById(R.id.txtTitle)
                txtTitle.paint?.apply {
                    isFakeBoldText = true
                }
            }
            R.layout.header_stamp_detail_two -> {
                val tabLayout: TabLayout = viewHolder.containerView.findViewById(R.id.tabLayout)
                // The tab is added only at creation, so a recycled header keeps exactly one tab.
                tabLayout.addTab(tabLayout.newTab().setText("记录"))
            }
            R.layout.item_approval_file -> {
                // The item background must be a LayerDrawable with at least two layers; otherwise
                // the cast or setLayerInset on layer 1 fails.
                val drawable: LayerDrawable = viewHolder.itemView.background as LayerDrawable
                val left = WindowUtils.dip2Px(14f)
                val top = WindowUtils.dip2Px(2f)
                val right = WindowUtils.dip2Px(14f)
                val bottom = WindowUtils.dip2Px(2f)
                drawable.setLayerInset(1, left, top, right, bottom)
                // The content is indented 14dp on the left to line up with the inset background
                // layer.
                viewHolder.itemView.setPadding(left, 0, 0, 0)
                viewHolder.itemView.singleClick {
                    // The position is resolved when the click happens, not when the holder is
                    // created, and always within group 0, because this view type only appears
                    // there.
                    val bean: FileBean = contractBean.attachments[getChildPositionForPosition(0, viewHolder.adapterPosition)]
                    // A deleted attachment shows a toast and opens nothing.
                    if (bean.deleteStatus == 1) {
                        val msg = mContext.getString(R.string.file_is_deleted)
                        ToastUtils.showToast(msg)
                        return@singleClick
                    }
                    if (bean.isImage) {
                        // The gallery holds only attachments whose icon is the string "2000" and
                        // that can be viewed; each is tagged with the contract's project id.
                        val pictureDataList: List<Picture> = contractBean.attachments.filter {
                            it.icon == "2000" && it.canView
                        }.map {
                            Picture(contractBean.project().id, it.id, it.path, it.name)
                        }
                        // an unmatched picture points past the end of the list
                        val index: Int = pictureDataList.indexOfFirst { it.id == bean.id }.takeIf { it >= 0 } ?: pictureDataList.size
                        mContext.startActivity(
                            ImagePreviewActivity.open(
                                mContext,
                                ArrayList(pictureDataList.toList()),
                                index,
                                ""
                            )
                        )
                    } else if (bean.isOssFile || bean.isOfficeOnline) {
                        mContext.startActivity(
                            if (bean.isOfficeOnline) {
                                ExcelPreviewActivity.open(mContext, bean)
                            } else {
                                PreviewActivity.open(mContext, bean)
                            }
                        )
                    }
                }
            }
        }
    }

    override fun onBindHeaderViewHolder(viewHolder: CacheViewHolder, position: Int) {
        // The position is treated as the group index, so group 0 binds the contract fields and
        // group 1 binds notes and records.
        when (getHeaderViewType(position)) {
            R.layout.header_contract_detail_one -> {
                viewHolder.containerView.findViewById<TextView>(R.id.txtTitle).text = contractBean.name
                viewHolder.containerView.findViewById<TextView>(R.id.txtStatus).text = "当前状态：${contractBean.statusName}"
                viewHolder.containerView.findViewById<TextView>(R.id.txtStatus).setTextColor(ContextCompat.getColor(activity, contractBean.statusColor))
                // This and the following fields show the same fallback text when their value is
                // null or empty.
                viewHolder.containerView.findViewById<TextView>(R.id.txtClientValue).text = contractBean.client.takeIf { it?.isNotEmpty() == true } ?: "无"
                viewHolder.containerView.findViewById<TextView>(R.id.txtNumberValue).text = contractBean.contractNumber.takeIf { it?.isNotEmpty() == true } ?: "无"
                viewHolder.containerView.findViewById<TextView>(R.id.txtPaymentMethodValue).text = contractBean.payment().name.takeIf { it?.isNotEmpty() == true } ?: "无"
                viewHolder.containerView.findViewById<TextView>(R.id.txtAgencyModeValue).text = contractBean.agencyMode().name.takeIf { it?.isNotEmpty() == true } ?: "无"
                // Agency mode and percentage are shown only when the payment id is "3". The fixed
                // amount depends only on the agency mode id being "2", whatever the payment id is.
                viewHolder.containerView.findViewById<Group>(R.id.groupAgencyMode).visibility = if (contractBean.payment().id == "3") View.VISIBLE else View.GONE
                viewHolder.containerView.findViewById<TextView>(R.id.txtFixedAmountValue).text = FormatNumber.addThousandMoneySeparator(contractBean.fixedAmount)
                viewHolder.containerView.findViewById<Group>(R.id.groupFixedAmount).visibility = if (contractBean.agencyMode().id == "2") View.VISIBLE else View.GONE
                // A non-null percentage always becomes non-empty once "%" is appended, for example
                // 15 becomes "15%", so the fallback only covers null.
                viewHolder.containerView.findViewById<TextView>(R.id.txtPercentageValue).text = contractBean.percentage?.let { "$it%" }?.takeIf { it.isNotEmpty() } ?: "无"
                viewHolder.containerView.findViewById<Group>(R.id.groupPercentage).visibility = if (contractBean.payment().id == "3") View.VISIBLE else View.GONE
                viewHolder.containerView.findViewById<TextView>(R.id.txtContractAmountValue).text = FormatNumber.addThousandMoneySeparator(contractBean.amount)
                // Every hyphen becomes a dot, so "a-b-c" is shown as "a.b.c".
                viewHolder.containerView.findViewById<TextView>(R.id.txtStartTimeValue).text = contractBean.startTime?.replace("-", ".").takeIf { it?.isNotEmpty() == true } ?: "无"
                viewHolder.containerView.findViewById<TextView>(R.id.txtEndTimeValue).text = contractBean.endTime?.replace("-", ".").takeIf { it?.isNotEmpty() == true } ?: "无"

                val isEmpty = contractBean.attachments.isEmpty()
                // The fallback text under the files label is shown only when there are no
                // attachment rows.
                viewHolder.containerView.findViewById<TextView>(R.id.txtFileValue).visibility = if (isEmpty) View.VISIBLE else View.GONE
                viewHolder.containerView.findViewById<TextView>(R.id.txtFileValue).text = "无"
            }
            R.layout.header_stamp_detail_two -> {
                val isEmpty = contractBean.attachments.isEmpty()
                // When attachment rows sit above this header it gets 14dp of top padding; without
                // attachments the header starts flush.
                viewHolder.itemView.setPadding(0, if (isEmpty) 0 else WindowUtils.dip2Px(14f), 0, 0)
                if (contractBean.note.isEmpty()) {
                    viewHolder.containerView.findViewById<Group>(R.id.groupNotes).visibility = View.GONE
                } else {
                    viewHolder.containerView.findViewById<Group>(R.id.groupNotes).visibility = View.VISIBLE
                    viewHolder.containerView.findViewById<TextView>(R.id.txtNotesValue).text = contractBean.note
                }
                // The record section is hidden when there are no records, because no child rows
                // would follow it.
                viewHolder.containerView.findViewById<Group>(R.id.groupRecord).visibility = if (contractBean.records.isEmpty()) View.GONE else View.VISIBLE
            }

        }
    }

    override fun onBindFooterViewHolder(viewHolder: CacheViewHolder?, position: Int) {}

    override fun onBindChildViewHolder(holder: CacheViewHolder, groupPosition: Int, childPosition: Int) {
        when (getChildViewType(groupPosition, childPosition)) {
            R.layout.item_approval_file -> {
                // childPosition indexes the group's own list directly, matching the counts given
                // by getChildrenCount.
                val bean: FileBean = contractBean.attachments[childPosition]
                holder.containerView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(bean)
                holder.containerView.findViewById<TextView>(R.id.txtFileName).text = bean.name
            }
            R.layout.item_comment_task_detail -> {
                val info: RecordInfo = contractBean.records[childPosition]
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentAvatar).visibility = View.GONE
                // Hyphens and the "T" become dots, and then everything after the last dot is
                // dropped. "A-B-CTH:M:S.f" becomes "A.B.C.H:M:S", but without a fractional part
                // "A-B-CTH:M:S" shrinks to "A.B.C". A full-width space separates the result from
                // the username.
                holder.containerView.findViewById<TextView>(R.id.txtName).text = info.member().username + "　" + info.date.replace("-", ".").replace("T", ".").substringBeforeLast(".")
                holder.containerView.findViewById<TextView>(R.id.txtContent).text = info.content
                // Recycled holders still hold file views from a previously bound record, so they
                // are removed before this record's files are added.
                if (holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).childCount != 0) {
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).removeAllViews()
                }
                info.fileList.forEach { bean ->
                    val fileView: View = LayoutInflater.from(holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).context).inflate(R.layout.item_view_approval_file_detail, null)
                    fileView.findViewById<ImageView>(R.id.iftIcon).loadFileIcon(bean.fileBean)
                    fileView.findViewById<TextView>(R.id.txtFileName).text = bean.name
                    holder.containerView.findViewById<LinearLayoutCompat>(R.id.llFileList).addView(fileView)
                    // Each file view gets its own listener capturing its bean, so no position
                    // lookup is needed here.
                    fileView.singleClick {
                        if (bean.deleteStatus == 1) {
                            val msg = mContext.getString(R.string.file_is_deleted)
                            ToastUtils.showToast(msg)
                            return@singleClick
                        }
                        if (bean.isImage()) {
                            // Unlike attachments, record files are matched on the number 2000, and
                            // they are tagged with contractBean.projectId.
                            val pictureDataList = info.fileList.filter { it.icon == 2000 && it.canView }.map {
                                Picture(contractBean.projectId, it.id, it.path, it.name)
                            }
                            // an unmatched picture points past the end of the list
                            val index = pictureDataList.indexOfFirst { it.id == bean.id }.takeIf { it >= 0 } ?: pictureDataList.size
                            mContext.startActivity(ImagePreviewActivity.open(mContext, ArrayList(pictureDataList.toList()), index, ""))
                        } else if (bean.isOfficeOnline() || bean.isOssFile()) {
                            mContext.startActivity(if (bean.isOfficeOnline()) ExcelPreviewActivity.open(mContext, bean.fileBean) else PreviewActivity.open(mContext, bean.fileBean))
                        }
                    }
                }
            }
        }
    }

}
