/*
 * Declares the MVP contract for the work-log screen. Module calls hand results to the given
 * DisposableSubscriber instead of returning them, and View methods display a fetched LogBean,
 * status strings or a deleted comment's id.
 */
package com.sysator.cicada.tools.log

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

import org.joda.time.DateTime

interface LogContract {
    interface Module : BaseModule {
        /**
         * Results come only through the subscriber, so the caller can dispose it to stop delivery.
         */
        fun deleteComment(commentId: String, subscriber: DisposableSubscriber<Boolean>)
        fun getWorkLog(userId: String, date: String, subscriber: DisposableSubscriber<LogBean>)
        /**
         * Both bounds are plain strings; their format is set by the implementation.
         */
        fun getLogStatus(userId: String, startTime: String, endTime: String,
                         subscriber: DisposableSubscriber<ArrayList<String>>)
    }

    interface View : BaseView{
        fun showWorkLog(logBean: LogBean)
        fun showLogStatus(status: List<String>)
        fun showCommentDelete(commentId: String)
    }

    interface Presenter : BasePresenter{
        /**
         * Takes a Joda DateTime, while Module.getWorkLog expects the date as a string.
         */
        fun onGetWorkLog(dateTime: DateTime)
        fun onUserChanged(userId: String)
        fun onGetLogStatus(state: Int)
        fun onDeleteComment(commentId: String)
    }
}
