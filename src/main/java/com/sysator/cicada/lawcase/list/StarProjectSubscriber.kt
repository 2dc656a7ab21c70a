/*
 * After a successful star request, shows the requested favorite value for the project in the
 * presenter's current view, not the returned Boolean.
 */
package com.sysator.cicada.lawcase.list

import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class StarProjectSubscriber(private val presenter: ProjectListPresenter, private val projectId: String, private val favorite: Boolean, view: BaseView) : DisposableSubscriberAdapter<Boolean>(
    view) {
    override fun onNext(t: Boolean) {
        presenter.currentView().showStarStatus(projectId, favorite)
    }
}
