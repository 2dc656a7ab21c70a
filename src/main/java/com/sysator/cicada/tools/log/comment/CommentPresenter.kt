/*
 * Publishes one comment for the entry id given at construction and passes the Boolean result to
 * the view; nothing is loaded when it subscribes.
 */
package com.sysator.cicada.tools.log.comment

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter

class CommentPresenter(view: CommentContract.View
                       , module: CommentContract.Module
                       , private val id: String)
    : BasePresenterImpl<CommentContract.View, CommentContract.Module>(view, module), CommentContract.Presenter {
    /**
     * Set while a request is in flight and cleared in onNext or onError, so repeated taps or Done
     * presses during a request are ignored.
     */
    private var publishing = false

    override fun subscribe() {

    }

    override fun onPublish(content: String) {
        if (publishing) return // 正在发布
        publishing = true

        val subscriber = object: DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(isSuccess: Boolean) {
                view.showComment(isSuccess)
                publishing = false
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                publishing = false
            }
        }
        addDisposable(subscriber)
        module.publish(id, content, subscriber)
    }
}
