/*
 * Defines module, presenter and view contracts for room history. The module takes a project_id and
 * delivers an ArrayList of NewImMessage through a DisposableSubscriber. The view receives such a
 * list.
 */
package com.sysator.cicada.chat.customer.customer_new

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView

import io.reactivex.subscribers.DisposableSubscriber

import java.util.ArrayList

interface CustomerChatContact {


    interface Module : BaseModule {


        fun getRoomHistoryMsg(project_id: String, subscriber: DisposableSubscriber<ArrayList<NewImMessage>>)
    }

    interface Presenter : BasePresenter {


        fun getRoomHistoryMsg()
    }

    interface View : BaseView {


        fun getRoomHistoryMsg(nowList: ArrayList<NewImMessage>)
    }
}
