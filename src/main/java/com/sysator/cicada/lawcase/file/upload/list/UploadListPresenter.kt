/*
 * The presenter loads the session user's upload records through the module and passes each emitted
 * list to the view. It deletes a record by object key and then has the view drop that row.
 */
package com.sysator.cicada.lawcase.file.upload.list

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.FileBean

class UploadListPresenter(
        view: UploadListContract.View,
        module: UploadListContract.Module
) : BasePresenterImpl<UploadListContract.View, UploadListContract.Module>(view, module),
        UploadListContract.Presenter {
    override fun subscribe() {

    }

    override fun onLoadUploadList() {
        // Each emission replaces the whole displayed list; the adapter receives the view and
        // false.
        val uploadListSubscriber = object : DisposableSubscriberAdapter<List<FileBean>>(view, false) {
            override fun onNext(fileBean: List<FileBean>) {
                view.showUploadList(fileBean)
            }
        }
        // The subscriber is registered with the base presenter before the load starts, so it is
        // tracked while the query runs.
        addDisposable(uploadListSubscriber)
        // The user id is read from the session at call time, not cached.
        val provider = SessionProvider.get()
        module.loadUploadList(provider.userId, uploadListSubscriber)
    }

    override fun onDeleteFile(position: Int, objectKey: String) {
        module.deleteFile(objectKey)
        // The view is told to remove the row right after the delete call returns.
        view.showDelete(position)
    }
}
