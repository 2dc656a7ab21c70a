/*
 * Handles a tap on an approval list row by opening the approval detail screen for that row's
 * record. It works out the record's position inside the fragment's own list, because the
 * RecyclerView holds an outer adapter around that list. It then starts the detail activity with
 * the record id and the fragment's source type.
 */
package com.sysator.cicada.cooperate.activity.approval2.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.R
import com.sysator.cicada.cooperate.activity.approval2.detail.ApprovalDetailV2Activity

/**
 * Opens the approval detail for the clicked list item.
 */
internal class ApprovalItemClick(private val holder: CacheViewHolder, private val adapter: ApprovalListAdapter) : ((View) -> Unit) {
    override fun invoke(view: View) {

        // The holder's position counts rows of the outer RecyclerView adapter. It is mapped back
        // into the fragment's list, and the result is kept only if it falls inside 0 until
        // itemCount. A header row or a stale position therefore gives null, and the tap does
        // nothing.
        val wrappedPosition = adapter.factory.fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView).let { recyclerView ->
            recyclerView.adapter?.getWrappedPosition(adapter.factory.fragment.adapter, holder.adapterPosition)?.takeIf {
                it in 0 until adapter.itemCount
            }
        }

        wrappedPosition?.let { position ->
            adapter[position]?.let {
                adapter.factory.fragment.startActivityWithTransition(
                    ApprovalDetailV2Activity.buildIntent(
                        adapter.factory.fragment.requireContext(),
                        it.id ?: "", adapter.factory.fragment.sourceType
                    )
                )
            }
        }
    }
}
