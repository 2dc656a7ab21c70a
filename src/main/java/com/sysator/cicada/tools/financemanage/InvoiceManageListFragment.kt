/*
 * Shows a paged list of invoice requests and lets the user issue, reject, receive or void an
 * invoice through dialogs that call the presenter. onInvoiceLoaded gets a page of results with its
 * page number and replaces or extends the shared data list, then notifies manageAdapter.
 * bindItemContent reads rows from that same list to fill each item. Tapping a row opens the detail
 * screen with request code 1, and onActivityResult reloads the list when that screen returns
 * RESULT_OK. loadFilterData builds the time, type and status filter groups, and newInstance stores
 * the finance type in the fragment arguments.
 */
package com.sysator.cicada.tools.financemanage

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.bean.FilterGroup
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceOperateDialog
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.financemanage.bean.InvoiceManageBean
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class InvoiceManageListFragment : FinanceManageListFragment<InvoiceManageBean>() {

    /**
     * Page 1 replaces the list so a refresh drops stale rows. Any later page is appended to it.
     */
    override fun onInvoiceLoaded(contracts: ListResponse<InvoiceManageBean>, currentPage: Int) {
        if (currentPage == 1) {
            data.clear()
            data.addAll(contracts?.results ?: ArrayList())
            manageAdapter.notifyDataSetChanged()
        } else {
            data.addAll(contracts?.results ?: ArrayList())
            // Paging stops once the rows held equal the total the response reports. For example,
            // with a count of 25 and pages of 10, the third page brings the size to 25 and turns
            // off pull-to-load.
            if (data.size == contracts?.count) {
                view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
            }
            manageAdapter.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the one used when a row opens the detail screen. A result other
        // than RESULT_OK leaves the list as it is.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                refresh()
            }
        }
    }

    override fun bindItemContent(holder: CacheViewHolder, position: Int) {
        val invoiceManageBean = data[position]
        holder.containerView!!.findViewById<IconFontTextView>(R.id.iftAvatar)
            .loadAvatar(MemberBean(invoiceManageBean.userId, invoiceManageBean.userName, invoiceManageBean.headImage))
        holder.containerView!!.findViewById<TextView>(R.id.txtUsername).text = invoiceManageBean.userName + "发起的开票"
        // Status codes map to labels: 2 waiting to be issued, 3 issued, 4 rejected, 5 received, 6
        // voided. Any other code shows empty text.
        holder.containerView!!.findViewById<TextView>(R.id.txtState).text = when (invoiceManageBean.status) {
            2 -> "待开票"
            3 -> "已开票"
            4 -> "已驳回"
            5 -> "已领取"
            6 -> "已作废"
            else -> ""
        }
        // The status colour follows the same codes, and any unknown code falls back to white.
        holder.containerView!!.findViewById<TextView>(R.id.txtState).setTextColor(when (invoiceManageBean.status) {
            2 -> ContextCompat.getColor(holder.itemView.context, R.color.colorAccent)
            3 -> ContextCompat.getColor(holder.itemView.context, R.color.colorRight)
            4 -> ContextCompat.getColor(holder.itemView.context, R.color.colorError)
            5 -> ContextCompat.getColor(holder.itemView.context, R.color.colorRight)
            6 -> ContextCompat.getColor(holder.itemView.context, R.color.colorError)
            else -> Color.WHITE
        })
        // The bean is stored as a tag so the deferred block below can tell whether this recycled
        // view still shows the same row.
        holder.containerView!!.findViewById<TextView>(R.id.txtName).tag = invoiceManageBean
        if (invoiceManageBean.status == 3) {
            // The work is posted so that it runs after layout, when measuredWidth holds the real
            // width used to count lines.
            holder.containerView!!.findViewById<TextView>(R.id.txtName).post {
                // If the view was rebound to another bean before this ran, the stale update is
                // skipped.
                if (holder.containerView!!.findViewById<TextView>(R.id.txtName).tag !== invoiceManageBean) return@post
                // The suffix is always five characters: two full-width brackets around a
                // three-character account-state label. The span below relies on that length.
                var s = invoiceManageBean.projectName + if (invoiceManageBean.accountStatus == 0) "（未到账）" else "（已到账）"
                val textPaint = TextPaint().apply {
                    textSize = WindowUtils.sp2px(context, 14F) * 1F
                }
                // A StaticLayout with a 14sp paint and the view's width gives the line count the
                // text would wrap to.
                var lineCount = StaticLayout(s, textPaint,
                    holder.containerView!!.findViewById<TextView>(R.id.txtName).measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false).lineCount
                var i = 0
                // Shorten the project name until the text fits in two lines
                while (lineCount > 2 && 3 + i <= invoiceManageBean.projectName.length) {
                    // Each pass cuts 3 + i characters from the end of the original name, without
                    // an ellipsis. For a 20-character name, the passes keep 17, then 16, and so
                    // on. The loop stops at two lines or fewer, or once the whole name has been
                    // removed.
                    s = invoiceManageBean.projectName.removeRange(invoiceManageBean.projectName.length - 3 - i, invoiceManageBean.projectName.length) +
                        if (invoiceManageBean.accountStatus == 0) "（未到账）" else "（已到账）"
                    lineCount = StaticLayout(s, textPaint,
                        holder.containerView!!.findViewById<TextView>(R.id.txtName).measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false).lineCount
                    i ++
                }
                // Only the last five characters, the suffix, are coloured: grey when accountStatus
                // is 0, and the "right" colour otherwise.
                val spannableString = SpannableString(s)
                spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(holder.containerView!!.findViewById<TextView>(R.id.txtName).context,
                    if (invoiceManageBean.accountStatus == 0) R.color.color75829B else R.color.colorRight
                )), s.length - 5, s.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                holder.containerView!!.findViewById<TextView>(R.id.txtName).text = spannableString
            }
        } else {
            // Rows in other statuses show the full name with no account suffix and no measuring.
            holder.containerView!!.findViewById<TextView>(R.id.txtName).text = invoiceManageBean.projectName
        }
        holder.containerView!!.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
        // Dashes become dots and the "T" becomes a space. The first 11 characters are then kept,
        // giving the date and a trailing space. A value of 11 characters or fewer shows nothing
        // after the label.
        val time = invoiceManageBean.approvalTime.replace("-", ".").replace("T", " ")
        holder.containerView!!.findViewById<TextView>(R.id.txtTime).text = "发起时间：" + if (time.length > 11) {
            time.subSequence(0, 11)
        } else {
            ""
        }
        holder.containerView!!.findViewById<TextView>(R.id.txtApprovalMoney).text = "发票金额：${invoiceManageBean.money}"
        // Action buttons appear only for status 2 (issue or reject) and status 3 (receive or
        // void).
        if (invoiceManageBean.status == 2 || invoiceManageBean.status == 3) {
            holder.containerView!!.findViewById<ConstraintLayout>(R.id.btnContainer).visibility = View.VISIBLE
            if (invoiceManageBean.status == 3) {
                holder.containerView!!.findViewById<TextView>(R.id.txtPass).apply {
                    text = "领取"
                    setBackgroundResource(R.drawable.bg_btn_green)
                    singleClick {
                        // The row is read through adapterPosition when the click happens, not
                        // through the position at bind time. This way the click acts on the row
                        // currently shown even after the list has changed.
                        onReceiveInvoiceClick(data[holder.adapterPosition])
                    }
                }
                holder.containerView!!.findViewById<TextView>(R.id.txtRebut).apply {
                    isSelected = true
                    text = "作废"
                    // The void button is hidden when accountStatus is 2.
                    visibility = if (invoiceManageBean.accountStatus == 2) View.GONE else View.VISIBLE
                    singleClick {
                        onCancelInvoiceClick(data[holder.adapterPosition])
                    }
                }
            } else {
                holder.containerView!!.findViewById<TextView>(R.id.txtPass).apply {
                    text = "开票"
                    setBackgroundResource(R.drawable.common_fullline_button_bg)
                    singleClick {
                        // The clicked row is looked up at click time here too, so a rebound holder
                        // never acts on an old bean.
                        onConfirmInvoiceClick(data[holder.adapterPosition])
                    }
                }
                holder.containerView!!.findViewById<TextView>(R.id.txtRebut).apply {
                    isSelected = true
                    text = "驳回"
                    visibility = View.VISIBLE
                    singleClick {
                        onRejectInvoiceClick(data[holder.adapterPosition])
                    }
                }
            }
        } else {
            holder.containerView!!.findViewById<ConstraintLayout>(R.id.btnContainer).visibility = View.GONE
        }
        // The whole row opens the invoice detail with request code 1, so a successful return
        // triggers refresh() in onActivityResult.
        holder.itemView.singleClick {
            with(data[holder.adapterPosition]) {
                startActivityWithTransition(ApprovalDetailV2Activity.buildFinanceManageIntent(requireContext(),
                    id, financeType = ProjectFinanceFragment.FinanceType.INVOICE), 1)
            }
        }

    }

    /**
     * 作废开票
     */
    private fun onCancelInvoiceClick(invoiceManageBean: InvoiceManageBean) {
        val dialog = TitleAndMessageDialog.newInstance("提示", "该操作将作废该记录", "取消", "确定")
        // The operation runs only when the dialog reports BUTTON_NEGATIVE. Any other button just
        // closes the dialog.
        dialog.onClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    // Empty remark and URL strings and a null value are sent with operation code
                    // 5, keyed by the invoice id and manageId.
                    presenter.operateFinance("", "", "", null,
                        invoiceManageBean.id, invoiceManageBean.manageId, ProjectFinanceFragment.FinanceType.INVOICE, 5)
                }
            }
        }
        dialog.show(childFragmentManager, "TitleAndMessageDialog")
    }

    /**
     * 领取开票
     */
    private fun onReceiveInvoiceClick(invoiceManageBean: InvoiceManageBean) {
        val dialog = TitleAndMessageDialog.newInstance("提示", "是否领取？", "取消", "确定")
        dialog.onClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    // Same call as the void action but with operation code 6.
                    presenter.operateFinance("", "", "", null,
                        invoiceManageBean.id, invoiceManageBean.manageId, ProjectFinanceFragment.FinanceType.INVOICE, 6)
                }
            }
        }
        dialog.show(childFragmentManager, "TitleAndMessageDialog")
    }

    /**
     * 确认开票按钮点击
     */
    private fun onConfirmInvoiceClick(invoiceManageBean: InvoiceManageBean) {
        // The dialog is prefilled with the invoice's current number and uses an issue-confirmation
        // title and a hint asking for the invoice number.
        val dialog = FinanceOperateDialog.newInstance(
            invoiceManageBean.projectId,
            true,
            false,
            true,
            invoiceManageBean.invoiceNumber,
            "",
            null,
            "确认开票",
            "请输入发票编号"
        )
        // The four values the dialog returns go straight to passFinanceOperate, together with this
        // row's id and manageId.
        dialog.callBack = { remark, invoiceUrl, invoiceUrlForShow, invoiceNumber ->
            presenter.passFinanceOperate(remark, invoiceUrl, invoiceUrlForShow, invoiceNumber,
                invoiceManageBean.id, invoiceManageBean.manageId, ProjectFinanceFragment.FinanceType.INVOICE)
        }
        dialog.show(childFragmentManager, FinanceOperateDialog::class.java.simpleName)
    }

    private fun onRejectInvoiceClick(invoiceManageBean: InvoiceManageBean) {
        val dialog = FinanceRejectDialog.newInstance("驳回发票")
        // The callback gets the text entered in the reject dialog as the rejection reason, and the
        // invoice's existing number is sent along with it.
        dialog.callback = {
            presenter.rejectFinanceOperate(it, invoiceManageBean.id,
                invoiceManageBean.manageId, ProjectFinanceFragment.FinanceType.INVOICE, invoiceManageBean.invoiceNumber)
        }
        dialog.show(childFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

    override fun loadFilterData() {
        val groups = ArrayList<FilterGroup>()
        val timeFilter = ArrayList<SelectedNormalFilter>()
        // The time group holds a single start-time entry rather than fixed choices.
        timeFilter.add(SelectedNormalFilter("startTime", "开始时间", false, false, false, 1))
        groups.add(FilterGroup("time", "时间", mutipleSelectable = false, childList = timeFilter))
        val typeFilter = ArrayList<SelectedNormalFilter>()
        // "-1" is the preselected "all" choice. The other ids are the invoice type codes sent as
        // filter values.
        typeFilter.add(SelectedNormalFilter("-1", "全部类型", isSelected = true))
        typeFilter.add(SelectedNormalFilter("1", "增值税普通发票"))
        typeFilter.add(SelectedNormalFilter("2", "增值税电子普通发票"))
        typeFilter.add(SelectedNormalFilter("3", "增值税专用发票"))
        typeFilter.add(SelectedNormalFilter("4", "全电发票"))
        typeFilter.add(SelectedNormalFilter("9", "其他发票"))
        groups.add(FilterGroup("type", "发票类型", mutipleSelectable = false, childList = typeFilter))
        val statusFilter = ArrayList<SelectedNormalFilter>()
        // Status ids reuse the same codes that bindItemContent maps to labels and colours, plus
        // "-1" for all.
        statusFilter.add(SelectedNormalFilter("-1", "全部状态", isSelected = true))
        statusFilter.add(SelectedNormalFilter("2", "待开票"))
        statusFilter.add(SelectedNormalFilter("3", "已开票"))
        statusFilter.add(SelectedNormalFilter("4", "已驳回"))
        statusFilter.add(SelectedNormalFilter("5", "已领取"))
        statusFilter.add(SelectedNormalFilter("6", "已作废"))
        groups.add(FilterGroup("status", "状态", mutipleSelectable = false, childList = statusFilter))
        // The finished groups are handed to onFilterLoaded in the order time, type, status.
        onFilterLoaded(groups)
    }

    companion object {
        /**
         * The type is stored under KEY_FINANCE_TYPE in the arguments, so it is kept when the
         * fragment is recreated.
         */
        fun newInstance(type: Int): InvoiceManageListFragment {
            val fragment = InvoiceManageListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_FINANCE_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

}
