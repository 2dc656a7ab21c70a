package com.sysator.cicada.notification

import android.view.View
import com.branezo.recyclerviewhelper.adapter.StatusWrapper

internal class NotificationRetryClick(
        private val wrapper: StatusWrapper<*>,
        private val fragment: NotificationListFragment) : Function1<View, Unit> {

    override fun invoke(v: View) {
        // Back to the loading status (-3), then the first page is reloaded.
        wrapper.setCurrentStatus(-3)
        fragment.presenter.subscribe()
    }
}
