/*
 * Turns a picture delete request into a module call and reports the Boolean outcome back to the
 * view with the same picture.
 */
package com.sysator.cicada.lawcase.file.preview.image

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class ImagePreviewPresenter(view: ImagePreviewContract.View, module: ImagePreviewContract.Module) :
    BasePresenterImpl<ImagePreviewContract.View, ImagePreviewContract.Module>(view, module), ImagePreviewContract.Presenter {

    /**
     * Nothing is loaded when the presenter subscribes.
     */
    override fun subscribe() {
    }

    override fun onDelete(picture: Picture) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                view.showDelete(picture, t)
            }
        }
        // Registered before the call starts, so the base presenter tracks it from the outset.
        addDisposable(subscriber)
        // Null ids are sent as empty strings rather than null.
        module.delete(picture.projectId ?: "", picture.id ?: "", subscriber)
    }
}
