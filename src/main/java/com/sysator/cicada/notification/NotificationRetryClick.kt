package com.sysator.cicada.notification

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.StatusWrapper

internal class NotificationRetryClick(
        private val recyclerView: RecyclerView,
        private val fragment: NotificationListFragment) : Function1<View, Unit> {

    override fun invoke(v: View) {
        // The list's adapter is its StatusWrapper: back to the loading status (-3), then the
        // first page is reloaded.
        (recyclerView.adapter as StatusWrapper<*>).setCurrentStatus(-3)
        fragment.presenter.subscribe()
    }
}
