/*
 * Shows a paged list of stamp-usage requests, builds the filter panel for it, and lets the user
 * confirm or reject requests that are still waiting for a stamp. loadFilterData either asks the
 * presenter for stamp types or reuses the cached list. onStampTypeLoaded caches the types, builds
 * the time, type and status groups, and hands them to onFilterLoaded. onStampLoaded fills the
 * shared data list that bindItemContent reads. Buttons on pending rows open dialogs whose
 * callbacks send pass or reject calls to the presenter.
 */
package com.sysator.cicada.tools.financemanage

import android.graphics.Color
import android.os.Bundle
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
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.tools.financemanage.bean.StampManageBean
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class StampManageListFragment : FinanceManageListFragment<StampManageBean>() {

    /**
     * Cached stamp types, where null means they have not been fetched yet. It is written only by
     * the first onStampTypeLoaded call, so later calls never replace it.
     */
    private var stampTyps : List<SingleItemBean>? = null

    override fun loadFilterData()
    {
        // Only the first call asks the presenter for types. Later calls rebuild the filter groups
        // from the cache without another request.
        if (stampTyps == null)
        {
            presenter.loadStampType()
        }
        else
        {
            onStampTypeLoaded(stampTyps!!)
        }

    }

    override fun onStampTypeLoaded(types: List<SingleItemBean>) {

        if (stampTyps == null)
        {
            stampTyps = types
        }

        val filterList = ArrayList<FilterGroup>()

        val timeList = ArrayList<SelectedNormalFilter>()
        // The time group holds a single startTime entry.
        timeList.add(SelectedNormalFilter("startTime", "开始时间", false, false, false, 1))
        filterList.add(FilterGroup("time", "时间", false, timeList))

        var typeList = ArrayList<SelectedNormalFilter>()
        // The "-1" entry is the preselected "all" choice. The status group uses the same sentinel.
        typeList.add(SelectedNormalFilter("-1", "全部类型", true))
        for (item in types)
        {
            typeList.add(SelectedNormalFilter(item.id, item.name))
        }

        // only the first 10 type filters are shown directly
        if (typeList.size > 10){
            // With 12 types, typeList holds 13 entries (the "all" entry plus 12 types). It is cut
            // to its first 10: "all" plus the first 9 types.
            val temp = ArrayList<SelectedNormalFilter>()
            temp.addAll(typeList.subList(0, 10))
            typeList = temp
        }

        // The flag is true when types.size > 9, which is exactly when the cut above dropped
        // entries (types.size + 1 > 10). The full untrimmed types list is passed as well.
        filterList.add(
            FilterGroup(
                "type", "用章类型",
                types.size > 9, typeList, types
            )
        )

        val statusList = ArrayList<SelectedNormalFilter>()
        statusList.add(SelectedNormalFilter("-1", "全部状态", true))
        // These status ids 2, 3 and 4 are the same codes that bindItemContent turns into labels
        // and colors.
        statusList.add(SelectedNormalFilter("2", "待盖章"))
        statusList.add(SelectedNormalFilter("3", "已盖章"))
        statusList.add(SelectedNormalFilter("4", "已驳回"))
        filterList.add(FilterGroup("status", "状态", false, statusList))

        onFilterLoaded(filterList)
    }

    override fun bindItemContent(holder: CacheViewHolder, position: Int) {
        val item = data[position]

        val member = MemberBean(item.userId, item.userName, item.headImage)
        loadAvatar(holder.containerView.findViewById<IconFontTextView>(R.id.iftAvatar), member)

        holder.containerView.findViewById<TextView>(R.id.txtUsername).text = "${item.userName}发起的盖章"

        // Any status other than 2, 3 or 4 gets an empty label here and white text below.
        val stateString = when (item.status){
            2 -> "待盖章"
            3 -> "已盖章"
            4 -> "已驳回"
            else -> ""
        }
        holder.containerView.findViewById<TextView>(R.id.txtState).text = stateString

        holder.itemView.also {
            val color = when (item.status){
                2 -> ContextCompat.getColor(it.context, R.color.colorAccent)
                3 -> ContextCompat.getColor(it.context, R.color.colorRight)
                4 -> ContextCompat.getColor(it.context, R.color.colorError)
                else -> Color.WHITE
            }
            holder.containerView.findViewById<TextView>(R.id.txtState).setTextColor(color)
        }

        holder.containerView.findViewById<TextView>(R.id.txtName).text = item.name
        holder.containerView.findViewById<TextView>(R.id.txtName).paint?.isFakeBoldText = true

        holder.containerView.findViewById<TextView>(R.id.txtTime).text = "用章类型：${item.stampTypeName}"
        holder.containerView.findViewById<TextView>(R.id.txtApprovalMoney).text = "用章数：${item.stampCount}"

        // Only status 2 (pending) shows the action buttons. The else branch must hide them,
        // because the holder may still show buttons from a previously bound pending item.
        if (item.status == 2){
            holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer).visibility = View.VISIBLE
            holder.containerView.findViewById<TextView>(R.id.txtPass).text = "用章"
            holder.containerView.findViewById<TextView>(R.id.txtPass).singleClick {
                // The item is looked up by adapterPosition when the click happens, not captured at
                // bind time, so it matches whatever row this recycled holder shows then.
                onStampConfirmClick(data[holder.adapterPosition])
            }

            holder.containerView.findViewById<TextView>(R.id.txtRebut).isSelected = true
            holder.containerView.findViewById<TextView>(R.id.txtRebut).text = "驳回"
            holder.containerView.findViewById<TextView>(R.id.txtRebut).singleClick {
                onStampRejectClick(data[holder.adapterPosition])
            }
        }else{
            holder.containerView.findViewById<ConstraintLayout>(R.id.btnContainer).visibility = View.GONE
        }

        holder.itemView.singleClick {
            val temp = data[holder.adapterPosition]

            // The detail screen is started with request code 1 and the STAMP finance type.
            startActivityWithTransition(ApprovalDetailV2Activity.buildFinanceManageIntent(
                requireContext(),
                temp.id,
                null,
                ProjectFinanceFragment.FinanceType.STAMP
            ), 1)

        }
    }

    private fun onStampRejectClick(bean: StampManageBean)
    {
        val rejectRemarkDialog = FinanceRejectDialog.newInstance("驳回用章")
        // The dialog's reject text arrives as `it` and is sent together with the item's id,
        // manageId and existing stampNumber.
        rejectRemarkDialog.callback = {
            presenter.rejectFinanceOperate(it, bean.id, bean.manageId, ProjectFinanceFragment.FinanceType.STAMP, bean.stampNumber)
        }
        rejectRemarkDialog.show(childFragmentManager, FinanceRejectDialog::class.java.simpleName)
    }

    private fun onStampConfirmClick(bean: StampManageBean)
    {
        // The dialog is prefilled with the item's current stampNumber and stampTypeId, plus an
        // empty string in between.
        val signNumberDialog = FinanceOperateDialog.newInstance(
            bean.projectId, true, true, true,
            bean.stampNumber, "", bean.stampTypeId,
            "确认用章", "请输入/选择用章编号"
        )
        // All four dialog results are forwarded unchanged, together with the item's id and
        // manageId, as a STAMP pass operation.
        signNumberDialog.callBack = {
                number, remark, headImg, images ->
            presenter.passFinanceOperate(number, remark, headImg, images, bean.id, bean.manageId, ProjectFinanceFragment.FinanceType.STAMP)
        }
        signNumberDialog.show(childFragmentManager, FinanceOperateDialog::class.java.simpleName)
    }

    override fun onStampLoaded(stamps: ListResponse<StampManageBean>, currentPage: Int) {
        // Page 1 replaces the list and every other page appends to it. A null response or null
        // results adds nothing.
        if (currentPage == 1)
        {
            data.clear()

            data.addAll(
                if (stamps == null)
                {
                    ArrayList<StampManageBean>()
                } else
                {
                    stamps.results ?: ArrayList<StampManageBean>()
                }
            )

            // everything has been loaded, stop further paging
            if (stamps != null && data.size == stamps.count) {
                // Example: with count 25, page 1 brings 20 items, so loading stays enabled. Page 2
                // adds 5, the total reaches 25, and pull-to-load is switched off. Only an exact
                // match with count triggers this.
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
                    .setPullLoadEnable(false)
            }
            manageAdapter.notifyDataSetChanged()

        } else
        {
            data.addAll(
                if (stamps == null)
                {
                    ArrayList<StampManageBean>()
                } else
                {
                    stamps.results ?: ArrayList<StampManageBean>()
                }
            )
            // everything has been loaded, stop further paging
            if (stamps != null && data.size == stamps.count) {
                requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
                    .setPullLoadEnable(false)
            }
            manageAdapter.notifyDataSetChanged()

        }
    }

    companion object{
        fun newInstance(type : Int) : StampManageListFragment
        {
            val fragment = StampManageListFragment()
            val bundle = Bundle()
            // The type is stored in the fragment arguments under KEY_FINANCE_TYPE, so it survives
            // when the system re-creates the fragment.
            bundle.putInt(KEY_FINANCE_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }
}
