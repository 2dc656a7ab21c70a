/*
 * Opens the approval detail screen for a tapped list row. The holder's position is mapped through
 * the fragment's wrapper adapter and checked against the list adapter's range, and the record at
 * that index supplies the id passed to ApprovalDetailV2Activity.buildIntent along with the
 * fragment's sourceType. An out-of-range position or a null record opens nothing, and a null id is
 * passed as an empty string.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity
import com.sysator.cicada.cooperate.entity.ApprovalRecordV2

/**
 * 审批项点击事件
 */
internal class ItemClickAction(
    private val itemHolder: CacheViewHolder,
    private val adapter: ApprovalListAdapter
) : (View) -> Unit {
    override fun invoke(p1: View) {
        adapter.scope.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.getWrappedPosition(
            wrapperAdapter = adapter.scope.fragment.adapter,
            adapterPosition = itemHolder.adapterPosition
        )?.takeIf { it in (0..<adapter.itemCount) }?.let { position ->
            (adapter[position] as ApprovalRecordV2?)?.let { itemData ->
                adapter.scope.fragment.startActivityWithTransition(
                    // 跳转审批详情
                    ApprovalDetailV2Activity.buildIntent(
                        adapter.scope.fragment.requireContext(),
                        itemData.id ?: "",
                        adapter.scope.fragment.sourceType,
                    )
                )
            }
        }
    }

}
