/*
 * Lists contracts for finance management on top of FinanceManageListFragment. Loaded pages fill
 * the shared data list, and each row shows the initiator, status, name, start time and amount;
 * rows with status 6 offer confirm and reject buttons. Either button opens a dialog whose callback
 * forwards the input to the presenter. Tapping a row opens the detail screen with request code 1,
 * and an OK result triggers refresh. The fragment also supplies the time and status filter groups
 * and is built through newInstance with the finance type in its arguments.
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
import com.sysator.cicada.tools.financemanage.bean.ContractManageBean
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class ContractManageListFragment : FinanceManageListFragment<ContractManageBean>() {

    /**
     * Page 1 replaces the list and later pages append; a null results list counts as empty. After
     * an append, pull-load is turned off once the list size equals the server count, for example
     * after two pages of 10 against a count of 20.
     */
    override fun onContractLoaded(contracts: ListResponse<ContractManageBean>, currentPage: Int) {
        if (currentPage == 1) {
            data.clear()
            data.addAll(contracts?.results ?: ArrayList<ContractManageBean>())
            manageAdapter.notifyDataSetChanged()
        } else {
            data.addAll(contracts?.results ?: ArrayList<ContractManageBean>())
            if (data.size == contracts?.count)
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
            manageAdapter.notifyDataSetChanged()
        }
    }

    override fun bindItemContent(holder: CacheViewHolder, position: Int) {
        val bean: ContractManageBean = data[position]
        val memberBean = MemberBean(userId = bean.userId, nickname = bean.userName, headImg = bean.headImage)
        val avatarView = holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar)
        avatarView.loadAvatar(memberBean)

        val tvUsername = holder.containerView.findViewById<TextView>(R.id.txtUsername)
        tvUsername.text = "${bean.userName}发起的合同"

        val tvStatus: TextView = holder.containerView.findViewById(R.id.txtState)
        // Codes 2, 3 and 6 match the status filter values built in loadFilterData; any other code
        // shows no text.
        tvStatus.text = when (bean.status) {
            2 -> "已确认"
            3 -> "已驳回"
            6 -> "待确认"
            else -> ""
        }

        val tvStatusColor = holder.containerView.findViewById<TextView>(R.id.txtState)
        // The same three codes pick a theme color; any other code uses -1, which as an ARGB int is
        // opaque white.
        tvStatusColor.setTextColor(
            when (bean.status) {
                2 -> ContextCompat.getColor(holder.itemView.context, R.color.colorRight)
                3 -> ContextCompat.getColor(holder.itemView.context, R.color.colorError)
                6 -> ContextCompat.getColor(holder.itemView.context, R.color.colorAccent)
                else -> -1
            }
        )

        val tvName = holder.containerView.findViewById<TextView>(R.id.txtName)
        tvName.text = bean.name
        holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true


        // Dashes become dots and T becomes a space, and then only the first 11 characters are
        // kept. So yyyy-MM-ddTHH:mm:ss shows as yyyy.MM.dd plus a trailing space, and a value of
        // 11 characters or fewer shows only the label.
        val time = bean.approvalTime.replace("-", ".").replace("T", " ")
        holder.containerView.findViewById<TextView>(R.id.txtTime).text =
            "发起时间：" + if (time.length > 11) time.subSequence(0, 11) else ""

        holder.containerView.findViewById<TextView>(R.id.txtApprovalMoney).text = "合同金额：${bean.contractMoney}"

        holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer).apply {
            // The action buttons appear only for status 6; rows are recycled, so both branches
            // must set visibility.
            visibility = if (bean.status != 6) View.GONE else View.VISIBLE
        }

        holder.containerView.findViewById<TextView>(R.id.txtPass).singleClick {
            // The row is read at click time through adapterPosition rather than the bound
            // position, so the handler acts on whichever bean now sits in that row.
            val data = data[holder.adapterPosition]
            onContractPass(data)
        }

        holder.containerView.findViewById<TextView>(R.id.txtRebut).apply {
            isSelected = true
            singleClick {
                onContractReject(data[holder.adapterPosition])
            }
        }

        holder.itemView.singleClick {
            val bean = data[holder.adapterPosition]
            // Request code 1 pairs with the check in onActivityResult.
            startActivityWithTransition(
                ApprovalDetailV2Activity.buildFinanceManageIntent(
                    requireContext(),
                    bean.id,
                    financeType = ProjectFinanceFragment.FinanceType.CONTRACT
                ), 1
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the detail screen reloads the list.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) refresh()
    }

    private fun onContractReject(contractManageBean: ContractManageBean) {
        val rejectDialog = FinanceRejectDialog.newInstance("驳回合同")
        // The dialog's result is passed first, followed by the contract's id, manageId and
        // contract number, tagged as a contract.
        rejectDialog.callback = {
            presenter.rejectFinanceOperate(
                it,
                contractManageBean.id,
                contractManageBean.manageId,
                ProjectFinanceFragment.FinanceType.CONTRACT,
                contractManageBean.contractNumber
            )
        }
        rejectDialog.show(childFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

    private fun onContractPass(contractManageBean: ContractManageBean) {
        val passDialog = FinanceOperateDialog.newInstance(
            contractManageBean.projectId,
            true,
            true,
            true,
            contractManageBean.contractNumber,
            "",
            "4",
            "确认合同",
            "请输入/选择合同编号"
        )
        // The dialog's four values are forwarded together with the contract's id and manageId.
        passDialog.callBack = { money, file, filePath, numbers ->
            presenter.passFinanceOperate(money, file, filePath, numbers, contractManageBean.id, contractManageBean.manageId, ProjectFinanceFragment.FinanceType.CONTRACT)
        }
        passDialog.show(childFragmentManager, FinanceOperateDialog::class.java.simpleName)
    }

    override fun loadFilterData() {
        // Two groups are built: a time group with a single start-time item of type 1, and a status
        // group whose -1 entry is preselected and whose other values 2, 3 and 6 match the codes
        // bindItemContent displays.
        val filters = ArrayList<FilterGroup>()

        val timeFilterItems = ArrayList<SelectedNormalFilter>()
        timeFilterItems.add(SelectedNormalFilter("startTime", "开始时间", type = 1))
        filters.add(FilterGroup("time", "时间", false, timeFilterItems))

        val stateFilterItems = ArrayList<SelectedNormalFilter>()
        stateFilterItems.add(SelectedNormalFilter("-1", "全部状态", true))
        stateFilterItems.add(SelectedNormalFilter("2", "已确认"))
        stateFilterItems.add(SelectedNormalFilter("3", "已驳回"))
        stateFilterItems.add(SelectedNormalFilter("6", "待确认"))
        filters.add(FilterGroup("status", "状态", false, stateFilterItems))

        onFilterLoaded(filters)
    }

    companion object {

        fun newInstance(type: Int): ContractManageListFragment {
            val fragment = ContractManageListFragment()
            val args = Bundle()
            // Kept in the arguments so the framework restores the type when it recreates the
            // fragment.
            args.putInt(KEY_FINANCE_TYPE, type)
            fragment.arguments = args
            return fragment
        }
    }

}
