/*
 * Declares the chat room contract in three layers. Module lists the server calls; each runs
 * asynchronously and reports its result or failure only through the DisposableSubscriber it is
 * given. Presenter exposes the room actions a screen triggers. View receives the outcomes as
 * callbacks: a text notice with a success flag, a page of history messages, the join result and
 * the send result.
 */
package com.sysator.cicada.chat.chatbean

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.CheckIsCoworkerBean
import com.sysator.imlib.message.ImMessage

import io.reactivex.subscribers.DisposableSubscriber

/**
 * 聊天的契约协议
 */
interface ChatContract {
    interface Module : BaseModule {
        /**********************************************
         *
         * 加入房间
         */
        fun joinRoom(roomId: String, subscriber: DisposableSubscriber<Boolean>)


        /**********************************************
         *
         * 发送消息给房间
         */
        fun sendRoomMsg(msg: String, id: String, imType: Int, subscriber: DisposableSubscriber<String>)


        /**********************************************
         *
         * 获取历史数据
         */
        fun getRoomHistoryMsg(imType: Int, current_count: Int, page_size: Int, case_id: String, maxMsgIDStr: String?, subscriber: DisposableSubscriber<List<ImMessage>>)

        /**********************************************
         *
         * 检查是否是 cowork
         */
        fun checkIsCoworker(projectId: String, subscriber: DisposableSubscriber<CheckIsCoworkerBean>)

    }

    interface Presenter : BasePresenter {
        fun exitRoom()
        fun sendTextMsg(msg: String)

        /**
         * Takes only the count and the newest known message id, while Module's history call also
         * needs a talk type, a page size and a case id, so a presenter has to supply those itself.
         */
        fun getRoomHistoryMsg(currentCount: Int, maxMsgIDStr: String?)
        fun joinRoom(roomId: String)
    }

    interface View : BaseView {
        fun showMessage(message: String, ok: Boolean)
        fun showPageMessage(startCount: Int, messageList: @JvmSuppressWildcards List<ImMessage>)
        fun joinRoomState(isJoin: Boolean)
        fun sendMsgState(sendOk: Boolean, imMessage: ImMessage)
    }
}
