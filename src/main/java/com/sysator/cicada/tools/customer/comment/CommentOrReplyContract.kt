/*
 * Declares the comment-or-reply MVP contract. The view submits a CustomerMessage to the presenter,
 * and the module posts it and emits the created RecordInfo to a subscriber. The view then receives
 * that record.
 */
package com.sysator.cicada.tools.customer.comment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.CustomerMessage
import com.sysator.cicada.tools.customer.RecordInfo
import io.reactivex.subscribers.DisposableSubscriber

interface CommentOrReplyContract {

    interface View : BaseView {
        fun responseAddCommentOrReply(recordInfo: RecordInfo)
    }

    interface Presenter : BasePresenter {
        fun addCommentOrReply(commentBean: CustomerMessage)
    }

    interface Module : BaseModule {
        fun requestAddCommentOrReply(commentBean: CustomerMessage,
                                     subscriber: DisposableSubscriber<RecordInfo>)
    }

}
