/*
 * Loads related documents when subscribe is called and hands them to the view without the current
 * document. The subscriber is registered through addDisposable so it can be disposed together with
 * the presenter.
 */
package com.sysator.cicada.tools.bigdata.cases.document

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class RelatedDocPresenter(
    view: RelatedDocContract.View,
    module: RelatedDocContract.Module,
    private val uuid: String
) : BasePresenterImpl<RelatedDocContract.View, RelatedDocContract.Module>(view, module),
    RelatedDocContract.Presenter {
    override fun subscribe() {
        module.getRelatedDoc(uuid, object : DisposableSubscriberAdapter<List<RelatedDoc>>(view) {
            override fun onNext(t: List<RelatedDoc>) {
                // Entries with is_this 1 are dropped, so values 1, 0 and 2 keep the last two.
                view.showRelatedDoc(t.filter { !it.isSelf })
            }
        }.also { addDisposable(it) })
    }
}
