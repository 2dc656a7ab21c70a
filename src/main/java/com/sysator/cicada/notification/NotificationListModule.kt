/*
 * Implements the notification Module as RxJava chains over a NotificationService built by
 * ServiceFactory. Each method issues a request, then applies the shared retry step, body
 * unwrapping or code-to-Boolean mapping, and the scheduler transformer. It then hands the result
 * to the caller's DisposableSubscriber, and no state is kept beyond the service. markAsRead chains
 * a second list request, so its subscriber receives a count rather than a success flag.
 */
package com.sysator.cicada.notification

import com.sysator.cicada.bean.MessageResponse
import com.sysator.cicada.bean.MessageStatusBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import io.reactivex.subscribers.DisposableSubscriber

class NotificationListModule : NotificationListContract.Module {

    private val service: NotificationService = ServiceFactory.create(NotificationService::class.java)

    override fun getNotificationList(type: Int, readFlag: Int, page: Int, pageSize: Int, subscriber: DisposableSubscriber<MessageResponse>) {
        // Arguments go to getMessageList in the order type, pageSize, page, readFlag, then a
        // constant 2, which differs from this method's own parameter order.
        service.getMessageList(type, pageSize, page, readFlag, 2)
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun markAsRead(type: Int, id: String, subscriber: DisposableSubscriber<Int>) {
        // An empty id picks the mark-all request; any other id is sent as a one-element list with
        // msgStatus 1.
        val request = if (id == "") service.markAllNotificationAsRead() else
            service.changeMessageStatus(MessageStatusBean().apply {
                msgIDs = arrayListOf(id)
                msgStatus = 1
            })
        // after a successful update, reload the first page to get the remaining count
        request.map(HttpCodeBooleanFun())
                .filter { it }
                .flatMap { service.getMessageList(type, 1, 1, 0, 2) }
                .retryWhen(RetryFilterFun())
                .map(HttpBodyFun())
                .map { it.totalCount }
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    override fun deleteMessage(ids :List<String>, subscriber: DisposableSubscriber<Boolean>){
        // All ids are sent together in one request body under the key id_list.
        service.deleteMessage(hashMapOf("id_list" to ids))
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The subscriber gets only the Boolean from HttpCodeBooleanFun; unlike markAsRead, no count is
     * fetched afterwards.
     */
    override fun delete(id: String, subscriber: DisposableSubscriber<Boolean>) {
        // id is not used: all notifications are marked as read
        service.markAllNotificationAsRead()
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }
}
