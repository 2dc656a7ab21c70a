/*
 * Shows income records in a list fragment built on FinanceManageListFragment, with filters for
 * time, income type and status. Each row shows the requester, the project, the amount and a
 * colored status. Rows still pending (status 2) also get accept and reject buttons. Accepting
 * fetches the income detail first and then opens CreateFinanceActivity with it; rejecting collects
 * input in a dialog and sends it to the presenter. Screens opened with request code 1 trigger a
 * refresh when they return RESULT_OK.
 */
package com.sysator.cicada.tools.financemanage

import android.app.Activity
import android.content.Intent
import android.graphics.Color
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
import com.sysator.cicada.cooperate.activity.approval2.detail.FinanceRejectDialog
import com.sysator.cicada.cooperate.activity.createfinance.CreateFinanceActivity
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.entity.FinanceIncomeDetail
import com.sysator.cicada.tools.financemanage.bean.IncomeManageBean
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class IncomeManageListFragment : FinanceManageListFragment<IncomeManageBean>() {

    companion object {

        /**
         * Stores the finance type in the arguments under the base class's KEY_FINANCE_TYPE key, so
         * it survives when the fragment is recreated.
         */
        fun newInstance(type: Int): IncomeManageListFragment {
            val fragment = IncomeManageListFragment()

            val bundle = Bundle()
            bundle.putInt(FinanceManageListFragment.KEY_FINANCE_TYPE, type)
            fragment.arguments = bundle

            return fragment
        }

    }

    /**
     * Builds three filter groups keyed "time", "income_type" and "status" and passes them to
     * onFilterLoaded.
     */
    override fun loadFilterData() {
        val filterGroup = ArrayList<FilterGroup>()

        val timeFilters = ArrayList<SelectedNormalFilter>()
        timeFilters.add(SelectedNormalFilter("startTime", "开始时间", false, false, false, 1))
        filterGroup.add(FilterGroup("time", "时间", false, timeFilters))

        val typeFilters = ArrayList<SelectedNormalFilter>()
        // The "-1" entry is the all-options choice and starts selected, so the list begins
        // unfiltered on this group.
        typeFilters.add(SelectedNormalFilter("-1", "全部方式", isSelected = true))
        typeFilters.add(SelectedNormalFilter("1", "转账"))
        typeFilters.add(SelectedNormalFilter("2", "现金"))
        typeFilters.add(SelectedNormalFilter("3", "支票"))
        typeFilters.add(SelectedNormalFilter("4", "汇票"))
        typeFilters.add(SelectedNormalFilter("5", "支付宝"))
        typeFilters.add(SelectedNormalFilter("6", "微信"))
        typeFilters.add(SelectedNormalFilter("7", "刷卡"))
        typeFilters.add(SelectedNormalFilter("8", "其他"))
        filterGroup.add(FilterGroup("income_type", "收款方式", false, typeFilters))

        val stateFilters = ArrayList<SelectedNormalFilter>()
        // The status ids 2, 3 and 4 are the same codes that bindItemContent maps to labels and
        // colors.
        stateFilters.add(SelectedNormalFilter("-1", "全部状态", isSelected = true))
        stateFilters.add(SelectedNormalFilter("2", "待收款"))
        stateFilters.add(SelectedNormalFilter("3", "已收款"))
        stateFilters.add(SelectedNormalFilter("4", "已驳回"))
        filterGroup.add(FilterGroup("status", "状态", false, stateFilters))

        onFilterLoaded(filterGroup)
    }

    override fun bindItemContent(holder: CacheViewHolder, position: Int) {
        val data = data[position]
        val memberBean = MemberBean(data.userId, data.userName, data.headImage)

        val headImageView: IconFontTextView = holder.containerView.findViewById(R.id.iftAvatar)
        headImageView.loadAvatar(memberBean)

        val usernameView: TextView = holder.containerView.findViewById(R.id.txtUsername)
        usernameView.text = "${data.userName}发起的收款"

        val stateView: TextView = holder.containerView.findViewById(R.id.txtState)
        stateView.text = when (data.status) {
            2 -> "待收款"
            3 -> "已收款"
            4 -> "已驳回"
            else -> ""
        }

        // Any status other than 2, 3 or 4 gets an empty label and white text.
        val stateColor = when (data.status) {
            2 -> ContextCompat.getColor(holder.itemView.context, R.color.colorAccent)
            3 -> ContextCompat.getColor(holder.itemView.context, R.color.colorRight)
            4 -> ContextCompat.getColor(holder.itemView.context, R.color.colorError)
            else -> Color.WHITE
        }
        holder.containerView.findViewById<TextView>(R.id.txtState).setTextColor(stateColor)

        holder.containerView.findViewById<TextView>(R.id.txtName).text = data.projectName
        // paint is a non-null Paint in the Android API, so ?. makes no difference here. This line
        // only sets fake bold on the project name.
        holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true

        // Hyphens become dots and the T becomes a space. Only the first 11 characters are shown:
        // the date part plus the separator space. A value of 11 characters or fewer shows an empty
        // time.
        val time = data.approvalTime.replace("-", ".").replace("T", " ")
        holder.containerView.findViewById<TextView>(R.id.txtTime).text = "发起时间：${time.takeIf { it.length > 11 }?.subSequence(0, 11) ?: ""}"
        holder.containerView.findViewById<TextView>(R.id.txtApprovalMoney).text = "收款金额：${data.money}"

        // A row is reused for many items, so both branches set the button container's visibility.
        // Otherwise buttons from a pending row could stay visible on a bound row with another
        // status.
        if (data.status == 2) {
            val btnGroupLayout = holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer)
            btnGroupLayout.visibility = View.VISIBLE

            val passView = holder.containerView.findViewById<TextView>(R.id.txtPass)
            passView.text = "收款"
            passView.singleClick {
                // The position is read when the click happens, not taken from the bind-time
                // parameter. So the click acts on whatever item the row holds at that moment.
                val bean = this@IncomeManageListFragment.data[holder.adapterPosition]
                onIncomeConfirm(bean)
            }

            val rebutView = holder.containerView.findViewById<TextView>(R.id.txtRebut)
            rebutView.isSelected = true
            rebutView.text = "驳回"
            rebutView.singleClick {
                val bean = this@IncomeManageListFragment.data[holder.adapterPosition]
                onIncomeReject(bean)
            }
        } else {
            val btnGroupLayout = holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer)
            btnGroupLayout.visibility = View.GONE
        }

        // Request code 1 is also used by onFinanceIncomeDetailLoad. Either screen returning
        // RESULT_OK reloads the list through onActivityResult.
        holder.itemView.singleClick {
            val bean = this@IncomeManageListFragment.data[holder.adapterPosition]
            startActivityWithTransition(
                ApprovalDetailV2Activity.buildFinanceManageIntent(requireContext(), bean.id, null, ProjectFinanceFragment.FinanceType.INCOME), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            refresh()
        }
    }

    private fun onIncomeReject(incomeManageBean: IncomeManageBean) {
        val dialog = FinanceRejectDialog.newInstance("驳回收款")
        // The callback receives the dialog's result as it. It forwards that together with the
        // income id and manageId as an INCOME reject.
        dialog.callback = {
            presenter.rejectFinanceOperate(it, incomeManageBean.id, incomeManageBean.manageId, ProjectFinanceFragment.FinanceType.INCOME)
        }
        dialog.show(childFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

    /**
     * Confirming does not accept anything directly; it only asks the presenter for the income
     * detail. The confirmation screen opens from onFinanceIncomeDetailLoad once a detail is
     * delivered.
     */
    private fun onIncomeConfirm(incomeManageBean: IncomeManageBean) {
        presenter.requestFinanceDetail(ProjectFinanceFragment.FinanceType.INCOME, incomeManageBean.id)
    }

    /**
     * Page 1 replaces the list and any later page appends to it. A null result list adds nothing.
     */
    override fun onIncomeLoaded(contracts: ListResponse<IncomeManageBean>, currentPage: Int) {
        if (currentPage == 1) {
            data.clear()
            data.addAll(contracts?.results ?: mutableListOf())
            manageAdapter.notifyDataSetChanged()
        } else {
            data.addAll(contracts?.results ?: mutableListOf())
            // Pull-to-load is turned off once the loaded size equals the server's total count. For
            // example, three pages of 10 against a count of 30 stop further loading. This check
            // runs only for pages after the first.
            if (data.size == contracts?.count) view!!.findViewById<RefreshLayout>(R.id.refreshLayout).isPullLoadEnable = false
            manageAdapter.notifyDataSetChanged()
        }
    }

    override fun onFinanceIncomeDetailLoad(incomeDetail: FinanceIncomeDetail) {
        super.onFinanceIncomeDetailLoad(incomeDetail)
        // A null projectId is passed as an empty string. The returned result uses request code 1
        // so the list refreshes afterwards.
        startActivityWithTransition(
            CreateFinanceActivity.buildIntent(requireContext(), ProjectFinanceFragment.FinanceType.INCOME, false,
                true, incomeDetail.projectId ?: "", incomeDetail, true), 1
        )
    }

}
