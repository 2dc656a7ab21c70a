/*
 * Holds the log id and date chosen when the screen opened and forwards every commit to the module
 * with them. A null id means the module adds a new entry. The module's result reaches the view
 * only through the subscriber below.
 */
package com.sysator.cicada.tools.log.edit

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class EditPresenter(
        view: EditContract.View,
        module: EditContract.Module,
        private val id: String? = null,
        private val date: String = ""
) : BasePresenterImpl<EditContract.View, EditContract.Module>(view, module), EditContract.Presenter {
    override fun subscribe() {

    }

    override fun onCommit(content: String, merge: Boolean) {
        // The subscriber is registered with addEachDisposable so it can be disposed together with
        // this presenter.
        module.commitLog(id, content, date, merge, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                this@EditPresenter.view.showEditSuccess()
            }
        }.also { addEachDisposable(it) })
    }

}
