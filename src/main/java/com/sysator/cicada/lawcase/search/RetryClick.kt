package com.sysator.cicada.lawcase.search

import android.view.View

/** The search's network-error retry: the last search again. */
internal class RetryClick(private val wrapperFactory: ProjectSearchStatusWrapper) : (View) -> Unit {
    override fun invoke(v: View) {
        wrapperFactory.activity.presenter.onRefresh()
    }
}
