/*
 * Defines the preview contract: the module fetches an OfficeUrl for a file id in two ways and
 * delivers it through a DisposableSubscriber, the view renders either result, and the presenter
 * starts the fetch.
 */
package com.sysator.cicada.lawcase.file.preview.others

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.OfficeUrl

import io.reactivex.subscribers.DisposableSubscriber

interface FilePreviewContract {
    interface View : BaseView {
        fun showOfficePreview(officeUrl: OfficeUrl)

        fun showPreview(officeUrl: OfficeUrl)
    }

    interface Module : BaseModule {
        fun getPreviewUrl(fileId: String, subscriber: DisposableSubscriber<OfficeUrl>)

        fun getOfficePreview(fileId: String, subscriber: DisposableSubscriber<OfficeUrl>)
    }

    interface Presenter : BasePresenter {
        fun onGetPreviewUrl()
    }
}
