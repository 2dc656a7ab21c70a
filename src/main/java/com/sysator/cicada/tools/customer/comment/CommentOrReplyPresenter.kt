/*
 * Sends a new comment or reply through the module and passes the server's RecordInfo back to the
 * view. The subscriber is also registered with addDisposable, so the base presenter can dispose of
 * it.
 */
package com.sysator.cicada.tools.customer.comment

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.CustomerMessage
import com.sysator.cicada.tools.customer.RecordInfo

class CommentOrReplyPresenter(view: CommentOrReplyContract.View, module: CommentOrReplyContract.Module) : BasePresenterImpl<CommentOrReplyContract.View, CommentOrReplyContract.Module>(view, module), CommentOrReplyContract.Presenter {
    override fun addCommentOrReply(commentBean: CustomerMessage) {
        module.requestAddCommentOrReply(commentBean, object : DisposableSubscriberAdapter<RecordInfo>(view) {
            override fun onNext(t: RecordInfo) {
                view.responseAddCommentOrReply(t)
            }
        }.also { addDisposable(it) })
    }

    /**
     * Empty: this screen loads nothing when the presenter starts.
     */
    override fun subscribe() {

    }
}
