/*
 * Links the record list view to its module for deleting a comment. onDeleteComment passes the id
 * to the module and, when a RecordInfo arrives, hands it to the view together with the list
 * position the caller gave.
 */
package com.sysator.cicada.tools.customer.record.fragment

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.tools.customer.RecordInfo

class SituationRecordListPresenter(view: SituationRecordListContract.View, module: SituationRecordListContract.Module) : BasePresenterImpl<SituationRecordListContract.View, SituationRecordListContract.Module>(view, module), SituationRecordListContract.Presenter {

    /**
     * 初始化
     */
    override fun subscribe() { }

    /**
     * 删除点评
     */
    override fun onDeleteComment(positionComment: Int, id: String) {
        // positionComment is captured here so the view knows which row the response belongs to.
        // Only onNext is overridden; the other callbacks come from DisposableSubscriberAdapter,
        // which also receives the view.
        module.requestDeleteComment(id, object : DisposableSubscriberAdapter<RecordInfo>(view) {
            override fun onNext(t: RecordInfo) {
                view.responseDeleteComment(positionComment, t)
            }
        })
    }
}
