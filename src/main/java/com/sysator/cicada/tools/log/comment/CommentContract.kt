/*
 * Defines the three roles for posting a comment: the presenter takes the text, the module sends it
 * with an entry id and reports a Boolean, and the view shows the result.
 */
package com.sysator.cicada.tools.log.comment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import io.reactivex.subscribers.DisposableSubscriber

interface CommentContract {
    interface Presenter : BasePresenter {
        fun onPublish(content: String)
    }

    interface View : BaseView {
        fun showComment(isSuccess: Boolean)
    }

    interface Module : BaseModule {
        fun publish(id: String, content: String, subscriber: DisposableSubscriber<Boolean>)
    }
}
