/*
 * Defines deleting a comment from the record list: the presenter takes the comment's position and
 * id, the module returns a RecordInfo through a subscriber, and the view receives both the
 * position and the RecordInfo.
 */
package com.sysator.cicada.tools.customer.record.fragment

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.tools.customer.RecordInfo

import io.reactivex.subscribers.DisposableSubscriber

interface SituationRecordListContract {

    interface View : BaseView {
        fun responseDeleteComment(positionComment:Int,recordInfo:RecordInfo)
    }

    interface Presenter : BasePresenter {
        fun onDeleteComment(positionComment:Int,id:String)
    }

    interface Module : BaseModule {
        fun requestDeleteComment(id:String,subscriber: DisposableSubscriber<RecordInfo>)
    }
}
