/*
 * Declares the MVP contract for the notification list. The Presenter receives user actions such as
 * refresh, paging, marking and deleting. The Module performs the network calls and reports back
 * through RxJava DisposableSubscriber callbacks. The View renders the resulting lists, unread
 * counts, status views and per-item results.
 */
package com.sysator.cicada.notification

import android.view.ViewGroup
import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.MessageBean
import com.sysator.cicada.bean.MessageResponse
import io.reactivex.subscribers.DisposableSubscriber

interface NotificationListContract {
    interface Presenter : BasePresenter {
        fun refresh(flag: Int)
        fun loadMore(count: Int)
        fun markAsRead(id: String)
        fun delete(id: String)
        fun deleteMessage(id: String, adapterPosition: Int, isUnreadItem: Boolean)
        fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>)
        fun getFilterItem(): Array<FilterItem>
        companion object {
            // An empty id means every notification, matching Module.markAsRead, where an empty id
            // selects the mark-all request.
            const val ID_ALL = ""
        }
    }

    interface Module : BaseModule {
        /**
         * Overriding implementations inherit these defaults and cannot redeclare them. Callers can
         * pass only readFlag and subscriber by name, e.g. getNotificationList(readFlag = 0,
         * subscriber = s).
         */
        fun getNotificationList(type: Int = 0, readFlag: Int, page: Int = 1, pageSize: Int = 20, subscriber: DisposableSubscriber<MessageResponse>)
        /**
         * @param       id              ""代表全部标为已读
         */
        fun markAsRead(type: Int, id: String, subscriber: DisposableSubscriber<Int>)
        fun deleteMessage(ids: List<String>, subscriber: DisposableSubscriber<Boolean>)
        fun delete(id: String, subscriber: DisposableSubscriber<Boolean>)
    }

    interface View : BaseView{
        /**
         * Both list callbacks accept a nullable list of any MessageBean subtype, so
         * implementations must handle null.
         */
        fun showRefreshList(notifications: MutableList<out MessageBean>?)
        fun showLoadMoreList(notifications: MutableList<out MessageBean>?)
        fun showStatusViewIfNeed(status: Int, force: Boolean)
        fun showUnreadCount(unreadCount: Int)
        fun getPopBaseView(): ViewGroup
        fun showDeleteNotification(id : String, position:Int)
        fun showMarkAsRead(id: String)
    }
}
