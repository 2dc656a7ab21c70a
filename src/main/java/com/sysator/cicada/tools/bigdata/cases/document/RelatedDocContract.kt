/*
 * Ties the related-document presenter, view and module together. The module fetches entries by
 * uuid and pushes them into a subscriber. The view receives the list to show.
 */
package com.sysator.cicada.tools.bigdata.cases.document

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

interface RelatedDocContract {

    interface Presenter : BasePresenter

    interface View : BaseView {
        fun showRelatedDoc(result: List<RelatedDoc>)
    }

    interface Module : BaseModule {
        fun getRelatedDoc(uuid: String, subscriber: DisposableSubscriber<List<RelatedDoc>>)
    }
}
