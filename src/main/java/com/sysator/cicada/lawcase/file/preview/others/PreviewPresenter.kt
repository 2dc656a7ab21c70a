/*
 * Chooses which preview request to make for the file and routes its result to the matching view
 * callback. subscribe starts the work, and onGetPreviewUrl picks the office endpoint when the file
 * is marked isOfficeOnline. Otherwise it picks the plain endpoint, which then leads to
 * showOfficePreview or showPreview respectively. Each subscriber is registered with addDisposable
 * before its request starts.
 */
package com.sysator.cicada.lawcase.file.preview.others

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.bean.OfficeUrl

class PreviewPresenter(
        view: FilePreviewContract.View,
        module: FilePreviewContract.Module,
        private val fileBean: FileBean?)
    : BasePresenterImpl<FilePreviewContract.View, FilePreviewContract.Module>(view, module),
        FilePreviewContract.Presenter {
    override fun subscribe() {
        onGetPreviewUrl()
    }

    override fun onGetPreviewUrl() {
        if (fileBean != null && fileBean.isOfficeOnline) {
            val subscriber = object : DisposableSubscriberAdapter<OfficeUrl>(view) {
                override fun onNext(result: OfficeUrl) {
                    view.showOfficePreview(result)
                }

                // This override only delegates, so errors are handled by
                // DisposableSubscriberAdapter.
                override fun onError(t: Throwable?) {
                    super.onError(t)
                }
            }
            addDisposable(subscriber)
            module.getOfficePreview(fileBean.id, subscriber)
        } else {
            val subscriber = object : DisposableSubscriberAdapter<OfficeUrl>(view) {
                override fun onNext(result: OfficeUrl) {
                    view.showPreview(result)
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                }
            }
            addDisposable(subscriber)
            // A null fileBean reaches this branch and requests the plain preview with an empty id.
            module.getPreviewUrl(fileBean?.id ?: "", subscriber)
        }
    }
}
