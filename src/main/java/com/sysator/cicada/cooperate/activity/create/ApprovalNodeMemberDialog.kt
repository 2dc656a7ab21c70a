/*
 * Shows a read-only list of approval members. newInstance puts the ApprovalUser list into the
 * fragment arguments, and initView reads it back, turns each user into a MemberBean and refreshes
 * memberAdapter. The RecyclerView shows that adapter only through removeCheckBoxWrapper, which
 * hides each row's checkbox and turns off row clicks. Build the dialog with newInstance, because
 * initView gets its data only from those arguments.
 */
package com.sysator.cicada.cooperate.activity.create

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.cooperate.activity.selectmember.MemberAdapter
import com.sysator.cicada.cooperate.entity.ApprovalUser
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.MyDividerItemDecoration
import com.sysator.cicada.view.iconfont.IconFontTextView

class ApprovalNodeMemberDialog : PresenterDialogFragment() {
    private val memberAdapter = MemberAdapter(null)
    /**
     * The wrapper passes view creation and binding to memberAdapter, then changes each bound row.
     * It hides the checkbox after the client binds, so the client's binding can't make it visible
     * again.
     */
    private val removeCheckBoxWrapper = object : AbsAdapterWrapper<CacheViewHolder>() {
        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            (client as RecyclerView.Adapter<RecyclerView.ViewHolder>).onBindViewHolder(holder, position)
            holder.itemView.findViewById<IconFontTextView>(R.id.iftCheckBox).run {
                visibility = View.GONE
            }
            // Item clicks do nothing here
            holder.itemView.singleClick {
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
            return client.onCreateViewHolder(parent, viewType) as CacheViewHolder
        }

        // The wrapper adds no header or footer rows, so positions map one to one in both
        // directions.
        override fun getWrappedPosition(wrapperPosition: Int): Int {
            return wrapperPosition
        }

        override fun getWrapperAdapterPosition(wrappedPosition: Int): Int {
            return wrappedPosition
        }
    }.apply {
        client = memberAdapter
    }

    companion object {
        const val MEMBER_BEAN = "member_bean"
        fun newInstance(members: ArrayList<ApprovalUser>): ApprovalNodeMemberDialog {
            val bundle = Bundle().apply {
                putParcelableArrayList(MEMBER_BEAN, members)
            }
            return ApprovalNodeMemberDialog().apply {
                arguments = bundle
            }
        }
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tvTitle).run {
            text = getString(R.string.approval_person)
        }
        // dismissAllowingStateLoss lets the close button work even after the host's state has been
        // saved, where a plain dismiss would throw.
        view!!.findViewById<IconFontTextView>(R.id.iftClose).singleClick {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<RecyclerView>(R.id.rvApprovalNodeMember).run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(MyDividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL).apply {
                ResourcesCompat.getDrawable(resources, R.drawable.divider_coop_task_comment, context.theme)?.let {
                    setDrawable(it)
                }
            })
            // The wrapper is set as the adapter, not memberAdapter itself, so every row goes
            // through the checkbox-hiding bind.
            adapter = removeCheckBoxWrapper
        }
        val members = arguments?.getParcelableArrayList<ApprovalUser>(MEMBER_BEAN)
        // If the argument is missing or empty, the adapter is never refreshed and the list stays
        // empty.
        if (!members.isNullOrEmpty()) {
            val list = mutableListOf<MemberBean>()
            for (user in members) {
                // A null userId becomes an empty string.
                val bean = MemberBean(
                    user.userId ?: "",
                    user.userName,
                    user.headImage,
                    user.phone
                )
                list.add(bean)
            }
            memberAdapter.refresh(list, null)
        }

    }

    override fun getLayoutId() = R.layout.activity_coop_show_approval_node_members
}
