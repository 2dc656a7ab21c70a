/*
 * Shows one finance item (contract, stamp, income, invoice or pay record) as a grouped list with
 * four fixed groups: a status header, base-information rows, the approval timeline and the
 * execution timeline. The caller picks the matching setup method. That method resets the shared
 * lists, financeItem and type from the detail entity, then calls notifyDataSetChanged, so rows
 * only show content after a setup call. Child counts and layouts come from those lists, and layout
 * resource ids double as view types. In the base-information group, the runtime class of each
 * pair's value selects both the layout and the bind branch. Approval rows hand their status, time
 * and avatar to ApprovalNodeBinder, while execution rows are bound here.
 */
package com.sysator.cicada.cooperate.activity.financedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.ApprovalRecords
import com.sysator.cicada.cooperate.entity.ExecuteRecord
import com.sysator.cicada.cooperate.entity.ExpenditureDetail
import com.sysator.cicada.cooperate.entity.FinanceContractDetail
import com.sysator.cicada.cooperate.entity.FinanceDetail
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.cooperate.entity.FinanceInvoiceDetail
import com.sysator.cicada.cooperate.entity.FinancePayDetail
import com.sysator.cicada.cooperate.entity.FinanceStampDetail
import com.sysator.cicada.cooperate.entity.OptionFile
import com.sysator.cicada.utils.FileIconUtils
import com.sysator.cicada.utils.FileOpenUtils
import com.sysator.cicada.utils.ShapeUtils
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.orPlaceHolder
import com.sysator.cicada.singleClick

import java.text.DecimalFormat

/**
 * approvalType is fixed at construction and only feeds the status text in the group 0 header. type
 * is replaced by each setup method and feeds the header labels. The two are stored separately, so
 * one header can pair a status text computed for approvalType with a label taken from type.
 */
class FinanceDetailItemAdapter(context: Context,val approvalType: ProjectFinanceFragment.FinanceType) : GroupedRecyclerViewAdapter(context) {

    /**
     * Rows of group 1 in display order. first is the label shown as the key. second is the value,
     * whose class (String, Double, FinanceInvoiceDetail, FinanceIncomeDetail, OptionFile or
     * ExpenditureDetail) decides both layout and binding; a value of any other class gets the
     * superclass view type and no binding.
     */
    private val baseInfoPairs: ArrayList<Pair<String, Any>> = ArrayList()
    /**
     * Children of group 2, refilled from the entity on each setup. Later changes to the entity's
     * own list do not appear until setup runs again.
     */
    private val approvalRecords: ArrayList<ApprovalRecords> = ArrayList()
    /**
     * Children of group 3. When this list is empty the group still reports one child, which
     * renders the empty-record layout.
     */
    private val executeRecords: ArrayList<ExecuteRecord> = ArrayList()
    /**
     * Entity passed to the latest setup method. It is null until then, and the status header skips
     * binding while it is null.
     */
    private var financeItem: FinanceDetail? = null
    /**
     * FinanceType set by the latest setup method. Its typeName prefixes the status and
     * execution-record headers; while it is null the prefix is empty.
     */
    private var type: ProjectFinanceFragment.FinanceType? = null

    /**
     * Header view types are layout ids (see getHeaderViewType), so the type is returned unchanged
     * as the layout.
     */
    override fun getHeaderLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * Group 0 gets the status header layout; every other group gets the plain title header.
     */
    override fun getHeaderViewType(groupPosition: Int): Int {
        return if (groupPosition == 0) {
            R.layout.item_coop_finance_detail_header_status
        } else {
            R.layout.item_coop_finance_detail_header_title
        }
    }

    /**
     * hasFooter returns false for every group, so -1 is returned here in place of a real layout
     * id.
     */
    override fun getFooterLayout(viewType: Int): Int {
        return -1
    }

    /**
     * Child view types are layout ids chosen in getChildViewType, so each one maps back to itself.
     */
    override fun getChildLayout(viewType: Int): Int {
        return viewType
    }

    /**
     * The count is fixed at four even before any setup call. Empty groups 0 to 2 then show only
     * their header, and group 3 shows its empty-record row.
     */
    override fun getGroupCount(): Int {
        return 4
    }

    /**
     * Example: a contract with five approval records and no execute records yields 0 children for
     * group 0, its base row count for group 1, 5 for group 2 and 1 for group 3.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when (groupPosition) {
            0 -> 0
            1 -> baseInfoPairs.size
            2 -> approvalRecords.size
            // An empty execute list still yields one child so that the placeholder is shown.
            // Binding and getChildViewType repeat the same size test to tell the placeholder apart
            // from a real record.
            3 -> if (executeRecords.size == 0) 1 else executeRecords.size
            else -> {
                0
            }
        }
    }

    override fun hasHeader(groupPosition: Int): Boolean {
        return true
    }

    override fun hasFooter(groupPosition: Int): Boolean {
        return false
    }

    /**
     * Group 0 binds the status icon, the label and the coloured status text from financeItem. The
     * other groups bind only a section title and a divider.
     */
    override fun onBindHeaderViewHolder(cacheViewHolder: CacheViewHolder?, groupPosition: Int) {
        if (groupPosition == 0) {
            // Returns early until a setup method has stored financeItem, leaving the inflated
            // header as it is.
            if (cacheViewHolder == null || financeItem == null) return
            cacheViewHolder.containerView.findViewById<ImageView>(R.id.ivStatus)
                .setImageResource(
                    financeItem!!.getHeadImageForApprovalStatus(
                        financeItem!!.approvalStatus_2
                    )
                )

            // The label is typeName followed by the word for status; with no type yet, only the
            // status word remains.
            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvStatusName).text = "${type?.typeName?:""}状态"

            // The status text is computed with approvalType from the constructor, not the type
            // stored by setup.
            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvStatus).text =
                financeItem!!.getStatusText(financeItem!!.approvalStatus_2,approvalType)

            // statusNameColor is used as a colour resource id and resolved against the item view's
            // context.
            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvStatus).setTextColor(
                ContextCompat.getColor(
                    cacheViewHolder.itemView.context,
                    financeItem!!.statusNameColor
                )
            )
        } else {
            if (cacheViewHolder == null) return
            // Titles: group 1 is basic information, group 2 is approval records, and group 3 is
            // typeName plus records. Any other group gets an empty title.
            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvItemHeader).text = when (groupPosition) {
                1 -> {
                    "基础信息"
                }
                2 -> {
                    "审批记录"
                }
                3 -> {
                    "${type?.typeName ?: ""}记录"
                }
                else -> {
                    ""
                }
            }
            // The divider above the title is hidden only for the base-information group, which
            // comes straight after the status header.
            cacheViewHolder.containerView.findViewById<View>(R.id.dividerHead).isVisible = groupPosition != 1
        }
    }

    /**
     * Left empty because hasFooter returns false for every group.
     */
    override fun onBindFooterViewHolder(cacheViewHolder: CacheViewHolder?, groupPosition: Int) {
    }

    /**
     * Each branch binds views of the layout that getChildViewType chose for the same position, so
     * the two methods must keep matching group and value-class checks. If they drift apart,
     * findViewById returns null and the following property access throws.
     */
    override fun onBindChildViewHolder(cacheViewHolder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
        when (groupPosition) {
            0 -> {
            }
            1 -> {
                // Indexed directly. childPosition stays below baseInfoPairs.size because
                // getChildrenCount reports that size for group 1.
                val item = baseInfoPairs[childPosition]
                // Dispatches on the runtime class of the value; a value whose class matches no
                // branch leaves the row unbound.
                when (item.second) {
                    is String -> {
                        if (cacheViewHolder == null) return
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).text = item.first
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvValue).text = item.second.toString()
                    }
                    is Double -> {
                        if (cacheViewHolder == null) return
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).text = item.first
                        // Uses grouping separators and two decimals, then appends the yuan sign;
                        // for example 1234.5 becomes 1,234.50 followed by the sign.
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvValue).text = DecimalFormat(",##0.00").format(item.second) + '元'
                    }
                    is FinanceInvoiceDetail -> {
                        if (cacheViewHolder == null) return
                        val itemData = item.second as FinanceInvoiceDetail
                        // Only the first item of a list has showTitle set, so the label appears
                        // once. INVISIBLE rather than GONE keeps the key column's width, so later
                        // values line up under the titled row.
                        if(itemData.showTitle){
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).text = item.first
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).visibility = View.VISIBLE
                        }else{
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).visibility = View.INVISIBLE
                        }
                        // Shows the invoice type name, then the amount formatted by StringUtils
                        // with the yuan sign.
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvValue).text =
                            "${itemData.invoiceTypeName} - ${StringUtils.formatAmount2String(itemData.amount)}元"
                    }
                    is FinanceIncomeDetail -> {
                        if (cacheViewHolder == null) return
                        val itemData = item.second as FinanceIncomeDetail
                        if(itemData.showTitle){
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).text = item.first
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).visibility = View.VISIBLE
                        }else{
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvSimpleKey).visibility = View.INVISIBLE
                        }
                        // Prefixes the payer label to the income name, then appends the formatted
                        // amount and the yuan sign.
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvValue).text =
                            "付款方：${itemData.incomeName} - ${StringUtils.formatAmount2String(itemData.amount)}元"
                    }
                    is OptionFile -> {
                        if (cacheViewHolder == null) return
                        val itemData = item.second as OptionFile
                        // Same first-only title rule as the other list values, applied to the file
                        // key view.
                        if(itemData.showTitle){
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvFileKey).visibility = View.VISIBLE
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvFileKey).text = item.first
                        }else{
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvFileKey).visibility = View.INVISIBLE
                        }
                        //添加点击事件
                        cacheViewHolder.itemView.singleClick {
                            // Opening a file needs an AppCompatActivity; with any other context
                            // the tap does nothing.
                            if (cacheViewHolder.itemView.context is AppCompatActivity) {

                                FileOpenUtils.openFile(itemData, cacheViewHolder.itemView.context as AppCompatActivity)

                            }
                        }
                        // FileIconUtils chooses the icon from the file itself.
                        cacheViewHolder.containerView.findViewById<ImageView>(R.id.ivFileIcon)
                            .setImageResource(FileIconUtils.getFileIcon(itemData))

                        // The displayed name is showName with fileExt appended directly, with no
                        // separator added.
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvFileName).text =
                            itemData.showName + itemData.fileExt
                    }
                    is ExpenditureDetail -> {
                        if (cacheViewHolder == null) return
                        val itemData = item.second as ExpenditureDetail
                        // Expenditure rows follow the same first-only title rule, using their own
                        // key view.
                        if(itemData.showTitle){
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvExpenditureKey).visibility = View.VISIBLE
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvExpenditureKey).text = item.first
                        }else{
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvExpenditureKey).visibility = View.INVISIBLE
                        }
                        // The type, the amount with the yuan sign and the remark each go into a
                        // separate value view.
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvExpenditureTypeValue)
                            .text = itemData.expenditureType
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvExpenditureAmountValue)
                            .text = StringUtils.formatAmount2String(itemData.amount)+'元'
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvExpenditureDescValue).text =
                            itemData.remark
                    }
                }
            }
            3 -> {
                // Placeholder row: the empty-record layout needs no data, so nothing is bound.
                if (executeRecords.size == 0) {
                    //执行记录为空
                } else {
                    // childPosition indexes the records directly because group 3 reports their
                    // exact count when the list is not empty.
                    val itemData = executeRecords[childPosition]
                    if (cacheViewHolder == null) return
                    val fileList = itemData.executeFile
                    // With no files the container is made INVISIBLE, which keeps its space in the
                    // row.
                    if (fileList.isNullOrEmpty()) {
                        cacheViewHolder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).visibility = View.INVISIBLE
                    } else {
                        cacheViewHolder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).visibility = View.VISIBLE
                        // A recycled holder may still hold file views from an earlier record, so
                        // the container is cleared before one view per file is added.
                        cacheViewHolder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).removeAllViews()
                        // Each file view is inflated with the container as parent so it gets
                        // matching layout params, but is not attached (false); it is added
                        // explicitly at the end of the loop.
                        itemData.executeFile?.forEach { optionFile ->
                            val file = LayoutInflater.from(cacheViewHolder.itemView.context).inflate(
                                R.layout.item_finance_file_simple,
                                cacheViewHolder.containerView.findViewById<LinearLayout>(R.id.llFileNormal),
                                false
                            )

                            // Icon and name follow the same rules as attachment rows in the
                            // base-information group.
                            file.findViewById<ImageView>(R.id.ivFileIcon).setImageResource(FileIconUtils.getFileIcon(optionFile))
                            file.findViewById<TextView>(R.id.tvFileName).text = optionFile.showName + optionFile.fileExt
                            //添加点击事件
                            file.singleClick {
                                // Same activity check as for base-information files; the click
                                // opens the file of this loop iteration.
                                if (cacheViewHolder.itemView.context is AppCompatActivity) {
                                    FileOpenUtils.openFile(
                                        optionFile,
                                        cacheViewHolder.itemView.context as AppCompatActivity
                                    )
                                }
                            }
                            cacheViewHolder.containerView.findViewById<LinearLayout>(R.id.llFileNormal).addView(file)
                        }
                    }
                    //bindUserAvatar
                    val iftContainer = cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftAvatarNormal)
                    // The avatar is loaded from a MemberBean built from the record; a null userId
                    // becomes an empty id.
                    val bean = MemberBean(
                        id = itemData.userId ?: "",
                        username = itemData.name,
                        headImage = itemData.headImage
                    )
                    loadAvatar(iftContainer,bean)
                    //绑定状态的 view
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.userNameNormal).text = itemData.name
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal).text = itemData.executeStatusName
                    // The background width is the measured pixel width of the status text plus
                    // dip2Px(12). For example, if dip2Px(12) returns 24, text measuring 40px gives
                    // 64px.
                    val measureText = cacheViewHolder.containerView
                        .findViewById<TextView>(R.id.tvNodeStatusNormal).paint.measureText(
                            cacheViewHolder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal).text?.toString() ?: ""
                        ) + WindowUtils.dip2Px(12.0f)
                    // The drawable is built from dip2Px(10), the record's statusColor resolved as
                    // a colour resource with the current theme, the measured width and dip2Px(20).
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.tvNodeStatusNormal)
                        .background = ShapeUtils.createShapeDrawable(
                        WindowUtils.dip2Px(10.0f),
                        ResourcesCompat.getColor(cacheViewHolder.itemView.resources, itemData.statusColor, cacheViewHolder.itemView.context.theme),
                        measureText.toInt(),
                        WindowUtils.dip2Px(20.0f))

                    //时间线路
                    if (childPosition == 0) {
                        // The line above the first record is hidden with INVISIBLE, so the dot
                        // keeps the same position as in later rows.
                        cacheViewHolder.containerView.findViewById<View>(R.id.topLineNormal).visibility =
                            View.INVISIBLE
                    } else {
                        cacheViewHolder.containerView.findViewById<View>(R.id.topLineNormal).visibility = View.VISIBLE
                    }

                    // The line below the last record is GONE so the timeline ends there. With
                    // three records, only index 2 loses it.
                    if (childPosition == executeRecords.size - 1) {
                        cacheViewHolder.containerView.findViewById<View>(R.id.bottomLineNormal).visibility = View.GONE
                    } else {
                        cacheViewHolder.containerView.findViewById<View>(R.id.bottomLineNormal).visibility =
                            View.VISIBLE
                    }

                    //时间
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.tvTimeNormal).text =
                        itemData.executeTime
                    //执行备注
                    if (itemData.executeRemark.isNullOrBlank()) {
                        // A null or blank remark removes the description view entirely.
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvDescNormal).visibility =
                            View.GONE
                    } else {
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvDescNormal).visibility =
                            View.VISIBLE
                        cacheViewHolder.containerView.findViewById<TextView>(R.id.tvDescNormal).text =
                            itemData.executeRemark
                    }
                }
            }
            2 -> {
                //审批记录
                val data = approvalRecords[childPosition]
                // The record is read before the null-holder check. The index is valid because
                // group 2 reports approvalRecords.size.
                if (cacheViewHolder == null) return
                // Approval rows never show files, and INVISIBLE keeps the file area's space.
                cacheViewHolder.containerView.findViewById<LinearLayout>(R.id.llFile).visibility = View.INVISIBLE
                //头部状态信息
                ApprovalNodeBinder.bindNodeStatusView(
                    cacheViewHolder.itemView.context,
                    data.stage,
                    financeItem?.approvalStatus,
                    data,
                    cacheViewHolder.containerView.findViewById(R.id.tvNodeStatus)
                )
                //时间
                ApprovalNodeBinder.bindNodeTimeView(
                    data.stage,
                    data,
                    cacheViewHolder.containerView.findViewById(R.id.tvTime)
                )
                //头像
                ApprovalNodeBinder.bindUserAvatar(
                    cacheViewHolder.itemView.context,
                    data.stage,
                    data,
                    cacheViewHolder.containerView.findViewById(R.id.avatarContainer),
                    cacheViewHolder.containerView.findViewById(R.id.userName)
                )
                //审批理由
                if (data.remark.isNullOrBlank()) {
                    // The reason line is removed when remark is null or blank.
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.tvDesc).visibility =
                        View.GONE
                } else {
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.tvDesc).visibility =
                        View.VISIBLE
                    cacheViewHolder.containerView.findViewById<TextView>(R.id.tvDesc).text = data.remark
                }

                // Same timeline rule as for execute rows: no top line on the first record and no
                // bottom line on the last.
                if (childPosition == 0) {
                    cacheViewHolder.containerView.findViewById<View>(R.id.topLine).visibility = View.INVISIBLE
                } else {
                    cacheViewHolder.containerView.findViewById<View>(R.id.topLine).visibility = View.VISIBLE
                }

                if (childPosition == approvalRecords.size - 1) {
                    cacheViewHolder.containerView.findViewById<View>(R.id.bottomLine).visibility = View.GONE
                } else {
                    cacheViewHolder.containerView.findViewById<View>(R.id.bottomLine).visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Must match onBindChildViewHolder. Group 1 picks a layout by value class, group 2 always uses
     * the approval node layout, and group 3 chooses the empty or normal execute layout with the
     * same size test as getChildrenCount.
     */
    override fun getChildViewType(groupPosition: Int, childPosition: Int): Int {
        if (groupPosition == 1) {
            val item = baseInfoPairs[childPosition]
            // String, Double, invoice and income values share the key-value layout that holds
            // tvSimpleKey and tvValue.
            if (item.second is Double || item.second is String || item.second is FinanceInvoiceDetail || item.second is FinanceIncomeDetail) return R.layout.item_coop_finance_detail_child_baseinfo_string
            if (item.second is OptionFile) return R.layout.item_coop_finance_detail_child_baseinfo_option_file
            if (item.second is ExpenditureDetail) return R.layout.item_coop_finance_detail_child_expenditure_detail
        }else if(groupPosition == 2) {
            return R.layout.item_coop_finance_detail_action_node
        }else if(groupPosition == 3){
            return if(executeRecords.size == 0) R.layout.item_empty_execute_record else R.layout.item_coop_finance_detail_node
        }
        // Reached for group 0, which has no children, and for base values whose class matches none
        // of the checks.
        return super.getChildViewType(groupPosition, childPosition)
    }

    /**
     * Nothing is prepared at creation; all view work happens in the bind methods.
     */
    override fun onViewHolderCreated(viewHolder: CacheViewHolder, viewType: Int) {
    }

    /**
     * Builds a 24dp-square IconFontTextView whose layout params centre it vertically when it is
     * placed in a RelativeLayout.
     */
    private fun createAvatarView(context: Context): IconFontTextView {
        val view = IconFontTextView(context)
        view.layoutParams = RelativeLayout.LayoutParams(WindowUtils.dip2Px(24.0f), WindowUtils.dip2Px(24.0f)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
        }
        return view
    }

    /**
     * Contract setup: resets all three lists plus financeItem and type, rebuilds the base rows in
     * display order, then refreshes the whole list.
     */
    fun setupContractDetailInfo(contractDetail: FinanceContractDetail) {
        financeItem = contractDetail
        type = ProjectFinanceFragment.FinanceType.CONTRACT
        approvalRecords.clear()
        // A null record list leaves the group empty instead of failing.
        contractDetail.approvalRecords?.let { approvalRecords.addAll(it) }
        executeRecords.clear()
        contractDetail.executeRecords?.let { executeRecords.addAll(it) }
        baseInfoPairs.clear()
        baseInfoPairs.add(Pair("合同名称", contractDetail.contractName.orPlaceHolder()))
        baseInfoPairs.add(Pair("合同编号", contractDetail.contractNo.orPlaceHolder()))
        baseInfoPairs.add(Pair("委托方", contractDetail.customer.orPlaceHolder()))
        // The amount is formatted into a String here, so it is bound by the String branch, not the
        // Double one.
        baseInfoPairs.add(Pair("合同金额", StringUtils.formatAmount2String(contractDetail.amount) + "元"))
        baseInfoPairs.add(Pair("创建时间", contractDetail.ctime.orPlaceHolder()))
        baseInfoPairs.add(Pair("起始日期", contractDetail.startDate.orPlaceHolder()))
        baseInfoPairs.add(Pair("终止日期", contractDetail.endDate.orPlaceHolder()))
        baseInfoPairs.add(Pair("收费方式", contractDetail.contractPayTypeString.orPlaceHolder()))
        // Payment-mode rows appear only when payType is 3. The fixed-amount row also needs payMode
        // 2, while the ratio row is added for any payMode.
        if (contractDetail.payType == 3) {
            baseInfoPairs.add(Pair("付款方式", contractDetail.riskAgentModeString.orPlaceHolder()))
            when (contractDetail.payMode) {
                2 -> {
                    baseInfoPairs.add(
                        Pair(
                            "固定金额",
                            contractDetail.payFixedAmount?.let { "${it}元" }.orPlaceHolder()
                        )
                    )
                }
            }
            // payRate is truncated by toInt, so 12.9 shows as 12%. A null rate passes null to
            // orPlaceHolder.
            baseInfoPairs.add(
                Pair(
                    "比例",
                    contractDetail.payRate?.let { "${it.toInt()}%" }.orPlaceHolder()
                )
            )
        }
        baseInfoPairs.add(Pair("合同类型", contractDetail.contractType.orPlaceHolder()))
        baseInfoPairs.add(Pair("备注", contractDetail.remark.orPlaceHolder()))
        // With no files, one attachment row holding a dash is added. Otherwise each file gets its
        // own row, and only the first is flagged with showTitle.
        if (contractDetail.files.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("附件", "-"))
        } else {
            var singleTitle = true
            // showTitle is written onto the entity's own OptionFile objects, so the flags stay set
            // on the caller's detail.
            contractDetail.files?.forEach {
                if(singleTitle){
                    it.showTitle = true
                    singleTitle = false
                }else {
                    it.showTitle = false
                }
                baseInfoPairs.add(Pair("附件", it))
            }
        }
        // The whole list is refreshed because every group may have changed size.
        notifyDataSetChanged()
    }

    /**
     * Stamp setup: the same reset-then-rebuild order as the contract version, with seal fields in
     * place of the contract fields.
     */
    fun setupStampDetailInfo(stampDetail: FinanceStampDetail) {
        financeItem = stampDetail
        type = ProjectFinanceFragment.FinanceType.STAMP
        approvalRecords.clear()
        stampDetail.approvalRecords?.let { approvalRecords.addAll(it) }
        executeRecords.clear()
        stampDetail.executeRecords?.let { executeRecords.addAll(it) }
        baseInfoPairs.clear()
        baseInfoPairs.add(Pair("用章类型", stampDetail.sealType.orPlaceHolder()))
        baseInfoPairs.add(Pair("用章编号", stampDetail.sealNo.orPlaceHolder()))
        baseInfoPairs.add(Pair("用章时间", stampDetail.sealDate.orPlaceHolder()))
        // sealCount is inserted as it is, followed by the copies unit; for example 3 gives 3 and
        // the unit.
        baseInfoPairs.add(Pair("用章份数", "${stampDetail.sealCount}份"))
        // A null user passes null to orPlaceHolder.
        baseInfoPairs.add(Pair("用章人", stampDetail.user?.username.orPlaceHolder()))
        baseInfoPairs.add(Pair("备注", stampDetail.remark.orPlaceHolder()))
        if (stampDetail.files.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("附件", "-"))
        } else {
            var singleTitle = true
            stampDetail.files?.forEach {
                if(singleTitle){
                    it.showTitle = true
                    singleTitle = false
                }else {
                    it.showTitle = false
                }
                baseInfoPairs.add(Pair("附件", it))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Income setup: resets the shared state, then lists the linked invoices, payment details,
     * optional bank rows, dates, remark and attachments.
     */
    fun setupIncomeDetailInfo(incomeDetail: FinanceIncomeDetail) {
        financeItem = incomeDetail
        type = ProjectFinanceFragment.FinanceType.INCOME
        approvalRecords.clear()
        incomeDetail.approvalRecords?.let { approvalRecords.addAll(it) }
        executeRecords.clear()
        incomeDetail.executeRecords?.let { executeRecords.addAll(it) }
        baseInfoPairs.clear()
        baseInfoPairs.add(Pair("收款类型", incomeDetail.incomeType.orPlaceHolder()))
        baseInfoPairs.add(Pair("收款金额", StringUtils.formatAmount2String(incomeDetail.amount) + "元"))
        // Linked invoices become FinanceInvoiceDetail rows bound by the invoice branch, and
        // showTitle is true only for the first.
        if (incomeDetail.invoices.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("关联发票", "-"))
        } else {
            var singleTitle = true
            incomeDetail.invoices?.forEach {
                // Assigns the current flag and then clears it, giving the same first-only result
                // as the if/else used for files.
                it.showTitle = singleTitle
                singleTitle = false
                baseInfoPairs.add(Pair("关联发票", it))
            }
        }
        baseInfoPairs.add(Pair("支付方式", incomeDetail.payType_2.orPlaceHolder()))
        baseInfoPairs.add(Pair("付款方", incomeDetail.incomeName.orPlaceHolder()))

        // Bank rows are added only when payType is 1.
        if (incomeDetail.payType == 1) {
            baseInfoPairs.add(Pair("开户行", incomeDetail.bankName.orPlaceHolder()))
            baseInfoPairs.add(Pair("银行账号", incomeDetail.bankAccount.orPlaceHolder()))
            baseInfoPairs.add(Pair("流水号", incomeDetail.bankSn.orPlaceHolder()))
        }
        baseInfoPairs.add(Pair("收款日期", incomeDetail.incomeTime.orPlaceHolder()))
        baseInfoPairs.add(Pair("提交日期", incomeDetail.ctime.orPlaceHolder()))
        baseInfoPairs.add(Pair("备注", incomeDetail.remark.orPlaceHolder()))

        if (incomeDetail.files.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("附件", "-"))
        } else {
            var singleTitle = true
            incomeDetail.files?.forEach {
                if(singleTitle){
                    it.showTitle = true
                    singleTitle = false
                }else {
                    it.showTitle = false
                }
                baseInfoPairs.add(Pair("附件", it))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Invoice setup: resets the shared state, then lists the type, linked incomes, title fields
     * chosen by headType, remark and attachments.
     */
    fun setupInvoiceDetailInfo(invoiceDetail: FinanceInvoiceDetail) {
        financeItem = invoiceDetail
        type = ProjectFinanceFragment.FinanceType.INVOICE
        approvalRecords.clear()
        invoiceDetail.approvalRecords?.let { approvalRecords.addAll(it) }
        executeRecords.clear()
        invoiceDetail.executeRecords?.let { executeRecords.addAll(it) }
        baseInfoPairs.clear()
        baseInfoPairs.add(Pair("发票类型", invoiceDetail.invoiceTypeName))
        // Linked incomes become FinanceIncomeDetail rows bound by the income branch, each showing
        // the payer and the amount.
        if (invoiceDetail.incomes.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("关联收款", "-"))
        } else {
            var singleTitle = true
            invoiceDetail.incomes?.forEach {
                it.showTitle = singleTitle
                singleTitle = false
                baseInfoPairs.add(Pair("关联收款", it))
            }
        }
        // headType 1 gives the personal title set. Any other value gives the unit set, which adds
        // tax number, address and bank fields.
        if (invoiceDetail.headType == 1) {
            baseInfoPairs.add(Pair("抬头类型", "个人"))
            baseInfoPairs.add(Pair("发票抬头", invoiceDetail.headName.orPlaceHolder()))

            baseInfoPairs.add(Pair("发票金额", StringUtils.formatAmount2String(invoiceDetail.amount) + "元"))
            baseInfoPairs.add(Pair("发票号码", invoiceDetail.invoiceNo.orPlaceHolder()))
            baseInfoPairs.add(Pair("联系电话", invoiceDetail.headTelephone.orPlaceHolder()))
        } else {
            baseInfoPairs.add(Pair("抬头类型", "单位"))
            baseInfoPairs.add(Pair("发票抬头", invoiceDetail.headName.orPlaceHolder()))
            baseInfoPairs.add(Pair("发票金额", StringUtils.formatAmount2String(invoiceDetail.amount) + "元"))
            baseInfoPairs.add(Pair("发票号码", invoiceDetail.invoiceNo.orPlaceHolder()))
            baseInfoPairs.add(Pair("纳税人识别号", invoiceDetail.headTaxNo.orPlaceHolder()))
            baseInfoPairs.add(Pair("单位电话", invoiceDetail.headTelephone.orPlaceHolder()))
            baseInfoPairs.add(Pair("单位地址", invoiceDetail.headAddress.orPlaceHolder()))
            baseInfoPairs.add(Pair("开户银行", invoiceDetail.headBank.orPlaceHolder()))
            baseInfoPairs.add(Pair("开户账号", invoiceDetail.headBankNo.orPlaceHolder()))
        }
        baseInfoPairs.add(Pair("备注", invoiceDetail.remark.orPlaceHolder()))

        if (invoiceDetail.files.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("附件", "-"))
        } else {
            var singleTitle = true
            invoiceDetail.files?.forEach {
                if(singleTitle){
                    it.showTitle = true
                    singleTitle = false
                }else {
                    it.showTitle = false
                }
                baseInfoPairs.add(Pair("附件", it))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Pay setup: resets the shared state, then lists the name, total, date, expenditure lines and
     * attachments.
     */
    fun setupPayDetailInfo(payDetail: FinancePayDetail) {
        financeItem = payDetail
        type = ProjectFinanceFragment.FinanceType.PAY
        approvalRecords.clear()
        payDetail.approvalRecords?.let { approvalRecords.addAll(it) }
        executeRecords.clear()
        payDetail.executeRecords?.let { executeRecords.addAll(it) }
        baseInfoPairs.clear()
        baseInfoPairs.add(Pair("支出名称", payDetail.expenditureName.orPlaceHolder()))
        baseInfoPairs.add(Pair("支出总额", StringUtils.formatAmount2String(payDetail.amount) + "元"))
        baseInfoPairs.add(Pair("支出日期", payDetail.expenditureDate.orPlaceHolder()))
        // Expenditure lines become ExpenditureDetail rows using the expenditure layout; an empty
        // or null list gives one dash row.
        if (payDetail.expenditureDetail.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("支出明细", "-"))
        } else {
            var singleTitle = true
            payDetail.expenditureDetail?.forEach {
                if(singleTitle){
                    it.showTitle = true
                    singleTitle = false
                }else {
                    it.showTitle = false
                }
                baseInfoPairs.add(Pair("支出明细", it))
            }
        }

        // Attachments follow the same rule as the other setup methods: a dash row when there are
        // none, otherwise one row per file with only the first titled.
        if (payDetail.files.isNullOrEmpty()) {
            baseInfoPairs.add(Pair("附件", "-"))
        } else {
            var singleTitle = true
            payDetail.files?.forEach {
                if(singleTitle){
                    it.showTitle = true
                    singleTitle = false
                }else {
                    it.showTitle = false
                }
                baseInfoPairs.add(Pair("附件", it))
            }
        }
        // Refreshes every group, since the record lists and base rows were all replaced.
        notifyDataSetChanged()
    }
}
