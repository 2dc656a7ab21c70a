/*
 * Declares the view, presenter and module roles for a project's record list. The presenter asks
 * the module to fetch or post records on a subscriber and pushes the results back to the view. The
 * view can also start a refresh itself through autoRefresh.
 */
package com.sysator.cicada.lawcase.record

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.RecordBean
import io.reactivex.subscribers.DisposableSubscriber

class RecordContract {

    interface View : BaseView {
        fun autoRefresh()
        fun showRefreshProjectRecord(list: List<RecordBean>)
        fun showLoadMoreProjectRecord(list: List<RecordBean>)
        fun showNewRecordCommitComplete(recordBean: RecordBean)
    }

    interface Presenter : BasePresenter {
        fun onRefreshRecordList()
        fun onLoadMoreRecordList(recordId: String?, count: Int)
        fun onCommitRecord(recordContent: String, atIds: Array<String>?)
        fun onFilterSelected(filter: String)
    }

    interface Module : BaseModule {
        fun getRecordList(projectId: String, recordId: String, filter: String, subscriber: DisposableSubscriber<ListResponse<RecordBean>>)
        fun postRecord(projectId: String, recordContent: String, atIds: Array<String>?, subscriber: DisposableSubscriber<RecordBean>)
    }

    /**
     * Filter values that onFilterSelected stores and getRecordList receives as its filter
     * argument; the presenter starts with RECORD_SIMPLE.
     */
    companion object {
        const val RECORD_SIMPLE = "simple"
        const val RECORD_ALL = "all"
        const val RECORD_ABOUT_ME = "myself"
    }
}
