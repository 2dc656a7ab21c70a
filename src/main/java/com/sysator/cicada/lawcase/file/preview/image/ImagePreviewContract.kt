/*
 * MVP contract for deleting a previewed image. The presenter takes a picture and the module
 * deletes it by project and file id, emitting a Boolean. The view then receives the same picture
 * with that result.
 */
package com.sysator.cicada.lawcase.file.preview.image

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface ImagePreviewContract {
    interface View : BaseView {
        fun showDelete(picture: Picture, success: Boolean)
    }

    interface Presenter : BasePresenter {
        fun onDelete(picture: Picture)
    }

    interface Module : BaseModule {
        fun delete(projectId: String, fileId: String, subscriber: DisposableSubscriber<Boolean>)
    }
}
