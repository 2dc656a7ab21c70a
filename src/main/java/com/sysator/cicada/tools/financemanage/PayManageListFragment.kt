/*
 * Shows the pay items of the finance management list, with a time filter and a status filter, and
 * lets a user confirm or reject pending items. The base fragment calls loadFilterData and
 * bindItemContent, and items arrive through onPayLoaded, which fills the shared data list and
 * redraws manageAdapter. Tapping a row opens the detail screen with request code 1, and a
 * RESULT_OK return triggers refresh. Confirm and reject open dialogs whose callbacks hand the
 * entered values, plus the item's id and manageId, to the presenter as a PAY operation.
 */
package com.sysator.cicada.tools.financemanage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.bean.FilterGroup
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceOperateDialog
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.tools.financemanage.bean.PayManageBean
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class PayManageListFragment : FinanceManageListFragment<PayManageBean>() {

    /**
     * Builds two filter groups in display order, time first and then status, and passes them to
     * onFilterLoaded. The status ids are the same codes bindItemContent maps to labels.
     */
    override fun loadFilterData() {
        val orderedFilter = mutableListOf<SelectedNormalFilter>()
        orderedFilter.add(SelectedNormalFilter("startTime", "开始时间", type = 1))
        val orderedTabBean = FilterGroup("time", "时间", false, orderedFilter)
        val typeFilter = mutableListOf<SelectedNormalFilter>()
        // The "-1" entry is preselected as the all-status choice, and the other entries match
        // status codes 2, 3 and 4.
        typeFilter.add(SelectedNormalFilter("-1", "全部状态", true))
        typeFilter.add(SelectedNormalFilter("2", "待批准"))
        typeFilter.add(SelectedNormalFilter("3", "已批准"))
        typeFilter.add(SelectedNormalFilter("4", "已驳回"))
        val typeTabBean = FilterGroup("status", "状态", false, typeFilter)
        val filters = arrayListOf<FilterGroup>()
        filters.add(orderedTabBean)
        filters.add(typeTabBean)

        onFilterLoaded(filters)
    }

    override fun bindItemContent(holder: CacheViewHolder, position: Int) {
        // Casts the shared data element, so an element of any other type would throw here.
        val item = data[position] as PayManageBean
        // Wraps the item's user fields in a MemberBean only so loadAvatar can draw it.
        val user = MemberBean(item.userId, item.userName, item.headImage)
        holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(user)
        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = "${item.userName}发起的支出"
        // Statuses 2, 3 and 4 get a label, and any other status shows empty text.
        holder.containerView.findViewById<TextView>(R.id.txtState).text =
            when(item.status) {
                2 -> "待批准"
                3 -> "已批准"
                4 -> "已驳回"
                else -> ""
            }
        // The colour follows the same codes, and other statuses fall back to -1 as the colour int.
        holder.containerView.findViewById<TextView>(R.id.txtState).setTextColor(when(item.status) {
            2 -> ContextCompat.getColor(holder.itemView.context, R.color.colorAccent)
            3 -> ContextCompat.getColor(holder.itemView.context, R.color.colorRight)
            4 -> ContextCompat.getColor(holder.itemView.context, R.color.colorError)
            else -> -1
        })
        holder.containerView.findViewById<TextView>(R.id.txtName).text = item.projectName
        holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true
        // Turns the date dashes into dots and the T separator into a space before the value is cut
        // below.
        val approvalTime = item.approvalTime.replace("-",".").replace("T"," ")
        // Keeps only the first 11 characters, so a value shaped yyyy-MM-ddTHH:mm:ss becomes
        // yyyy.MM.dd plus a space and drops the time. A string of 11 characters or fewer shows
        // nothing after the prefix.
        holder.containerView.findViewById<TextView>(R.id.txtTime).text = "发起时间：${if(approvalTime.length>11)approvalTime.subSequence(0,11) else ""}"
        holder.containerView.findViewById<TextView>(R.id.txtApprovalMoney).text = "费用金额：${item.money}"

        // Only pending items show the confirm/reject buttons
        if (item.status == 2) {
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state.
            holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer).visibility = View.VISIBLE
            with(holder.containerView.findViewById<TextView>(R.id.txtPass)) {
                text = "确认"

                // The position is read when the click happens, not at bind time, so the handler
                // acts on the row's current item even after the list has changed.
                singleClick {
                    // holder.adapterPosition 不可信，有时候返回的是-1
                    if (holder.adapterPosition == -1) return@singleClick
                    val data = data[holder.adapterPosition]
                    onPayConfirmClick(data)
                }
            }
            with(holder.containerView.findViewById<TextView>(R.id.txtRebut)) {
                isSelected = true
                text = "驳回"
                singleClick {
                    // holder.adapterPosition 不可信，有时候返回的是-1
                    if (holder.adapterPosition == -1) return@singleClick
                    val data = data[holder.adapterPosition]
                    onPayRejectClick(data)
                }
            }
        } else {
            holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer).visibility = View.GONE
        }

        with(holder.itemView) {
            singleClick {
                // holder.adapterPosition 不可信，有时候返回的是-1
                if (holder.adapterPosition == -1) return@singleClick
                val data = data[holder.adapterPosition]
                // Request code 1 here is the code onActivityResult checks before refreshing.
                startActivityWithTransition(
                    ApprovalDetailV2Activity.buildFinanceManageIntent(
                        requireContext(), data.id, financeType = ProjectFinanceFragment.FinanceType.PAY), 1)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK return from the detail screen reloads the list, and any other result
        // keeps the current items.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    /**
     * The rejection dialog's callback supplies one value (it), which goes to the presenter
     * together with the item's id and manageId.
     */
    private fun onPayRejectClick(value: PayManageBean) {
        val dialog = FinanceRejectDialog.newInstance("驳回支出")
        dialog.callback = {
            presenter.rejectFinanceOperate(it, value.id, value.manageId, ProjectFinanceFragment.FinanceType.PAY)
        }
        dialog.show(childFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

    private fun onPayConfirmClick(value: PayManageBean) {
        // Opens the operate dialog for the item's project with fixed flags and empty defaults. Its
        // callback forwards the list, time, description and ids it collects.
        val dialog = FinanceOperateDialog.newInstance(value.projectId,
            false, false, true, "", "", null,
            "确认支出", "请输入编号或选择一个编号规则")
        dialog.callBack = { list, time, describe, ids ->
            presenter.passFinanceOperate(
                list,
                time,
                describe,
                ids,
                value.id,
                value.manageId,
                ProjectFinanceFragment.FinanceType.PAY
            )
        }
        dialog.show(childFragmentManager, FinanceOperateDialog::class.java.simpleName)
    }

    /**
     * Page 1 replaces the list, and every later page appends to it.
     */
    override fun onPayLoaded(contracts: ListResponse<PayManageBean>, currentPage: Int) {
        when (currentPage) {
            1 -> {
                data.clear()
                data.addAll(contracts?.results ?: arrayListOf())
                manageAdapter.notifyDataSetChanged()
            }

            else -> {
                data.addAll(contracts?.results ?: arrayListOf())
                // The size is taken after appending, so it counts all loaded items. When it equals
                // the server's total count, for example 20 loaded of 20, pull-to-load is turned
                // off.
                val dataSize = data.size
                (contracts != null).apply {
                    if(dataSize == contracts?.count) {
                        // Requires the fragment's view to exist when this result arrives.
                        view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
                    }
                }

                manageAdapter.notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * Stores the finance type in the arguments under KEY_FINANCE_TYPE, so it survives fragment
         * recreation.
         */
        fun newInstance(type: Int): PayManageListFragment {
            val fragment = PayManageListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_FINANCE_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
