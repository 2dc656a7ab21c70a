/*
 * Builds the parts of GroupListFragment's group list: an adapter whose rows open, edit or delete
 * the tapped group, a StatusWrapper with empty, blank and network-error views, the row spacing and
 * the create button's click. newStatusWrapper reads the fragment's view and its adapter, so the
 * view must exist and the adapter must be built before it is called. Screens opened from here are
 * started with TYPE_DETAIL, TYPE_EDIT or TYPE_CREATE, so the fragment can tell them apart.
 */
package com.sysator.cicada.lawcase.group.list

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.lawcase.RowSpaceDecoration
import com.sysator.cicada.lawcase.group.createoredit.GroupCreateOrEditActivity
import com.sysator.cicada.lawcase.group.details.GroupDetailsActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

/** Group rows: a tap opens the group, the edit icon edits it, the delete icon asks to delete it. */
internal fun newAdapter(fragment: GroupListFragment) = object : GroupListAdapter(fragment.isSearch) {
    // Listeners are attached once per holder, so each click looks up its group through bean() at
    // click time instead of keeping the group bound at creation.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Maps the holder's position in the RecyclerView's outer adapter back to an index of this
        // adapter. A result outside 0 until itemCount, such as -1 for a holder being removed,
        // gives null and the click does nothing.
        fun bean() = getWrappedPosition((parent as RecyclerView).adapter!!, this, holder.adapterPosition)
            .takeIf { it in 0 until itemCount }?.let { this[it] }
        holder.containerView.findViewById<View>(R.id.layoutContent).singleClick {
            bean()?.let { fragment.startActivityWithTransition(GroupDetailsActivity.getInstance(fragment.activityOrThrowable, it), GroupListFragment.TYPE_DETAIL) }
        }
        // The ?. skips layouts that have no iftEdit or iftDelete view, so those rows get only the
        // open action.
        holder.containerView.findViewById<View>(R.id.iftEdit)?.singleClick {
            bean()?.let { fragment.startActivityWithTransition(GroupCreateOrEditActivity.getInstance(fragment.activityOrThrowable, it), GroupListFragment.TYPE_EDIT) }
        }
        holder.containerView.findViewById<View>(R.id.iftDelete)?.singleClick {
            // The delete is handed to the presenter with the tapped group.
            bean()?.let { fragment.presenter.onDeleteGroup(it) }
        }
        return holder
    }
}

/** -2 no groups, -3 blank, -5 network error with retry. */
internal fun newStatusWrapper(fragment: GroupListFragment) = StatusWrapper<CacheViewHolder>().apply {
    // requireView throws when the fragment has no view yet.
    val recyclerView = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    setClient(fragment.adapter)
    addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
        // A search list says that no related groups were found, a plain list that there are no
        // groups.
        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = if (fragment.isSearch) "暂无相关分组" else "暂无分组"
    })
    addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, fragment.getString(R.string.icon_network_error))
        containerView.findViewById<TextView>(R.id.txtActionMessage).text = fragment.getString(R.string.network_error)
        containerView.findViewById<Button>(R.id.txtAction).apply {
            text = fragment.getString(R.string.retry_loading)
            // Retry reloads through the presenter's onRefresh without changing the status first.
            singleClick { fragment.presenter.onRefresh() }
        }
    })
    addStatusView(-3, CacheViewHolder(Space(fragment.activity)))
    // The list starts on the blank -3 placeholder.
    setCurrentStatus(-3)
}

internal fun groupListItemDecoration() = RowSpaceDecoration()

/**
 * view is used only for its context; the fragment itself starts the create screen.
 */
internal fun floatingActionClick(view: View, fragment: GroupListFragment): (View) -> Unit = {
    fragment.startActivityWithTransition(GroupCreateOrEditActivity.getInstance(view.context), GroupListFragment.TYPE_CREATE)
}
