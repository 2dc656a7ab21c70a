/*
 * Drives the record list for one project. Subscribe loads the first page, and refresh and
 * load-more calls fetch pages through the module with the current filter. Committing posts a
 * record and shows the returned copy with local fields filled in. Each subscriber is registered
 * through addDisposable before its request is made, and each one forwards its result to the view.
 */
package com.sysator.cicada.lawcase.record

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.ListResponse
import com.sysator.cicada.bean.RecordBean
import org.joda.time.DateTime

class RecordListPresenter(view: RecordContract.View, module: RecordContract.Module, private val projectId: String) :
    BasePresenterImpl<RecordContract.View, RecordContract.Module>(view, module),
    RecordContract.Presenter {

    /**
     * Stored here and used by every later fetch; onFilterSelected only asks the view to refresh
     * rather than fetching itself.
     */
    private var filter = RecordContract.RECORD_SIMPLE

    override fun subscribe() {
        onRefreshRecordList()
    }

    override fun onFilterSelected(filter: String) {
        this.filter = filter
        view.autoRefresh()
    }

    override fun onRefreshRecordList() {
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<RecordBean>>(view) {
            override fun onNext(t: ListResponse<RecordBean>) {
                view.showRefreshProjectRecord(t.results)
            }
        }
        addDisposable(subscriber)
        // An empty record id requests the first page, and the result goes to
        // showRefreshProjectRecord rather than the load-more callback.
        module.getRecordList(projectId, "", filter, subscriber)
    }

    override fun onLoadMoreRecordList(recordId: String?, count: Int) {
        //RecordId为空 或者num 小于20， 到数据最后页了，直接返回全部的就行。
        if (recordId.isNullOrEmpty() || count < 20) {
            onRefreshRecordList()
            return
        }

        // Example: recordId "r9" with count 20 passes the check and fetches with "r9" as the
        // anchor, while count 15 would have refreshed instead.
        val subscriber = object : DisposableSubscriberAdapter<ListResponse<RecordBean>>(view) {
            override fun onNext(t: ListResponse<RecordBean>) {
                view.showLoadMoreProjectRecord(t.results)
            }
        }
        addDisposable(subscriber)
        module.getRecordList(projectId, recordId, filter, subscriber)
    }

    override fun onCommitRecord(recordContent: String, atIds: Array<String>?) {
        val subscriber = object : DisposableSubscriberAdapter<RecordBean>(view, false) {
            override fun onNext(t: RecordBean) {
                // Before the view sees the returned record, it is overwritten with the prefixed
                // content, flag "101", the session user name and the current time formatted as
                // yyyy-MM-dd HH:mm:ss.
                t.content = "添加跟案记录：" + recordContent
                t.flag = "101"
                t.userName = SessionProvider.get().userName
                t.time = DateTime(System.currentTimeMillis()).toString("yyyy-MM-dd HH:mm:ss")
                view.showNewRecordCommitComplete(t)
            }
        }
        addDisposable(subscriber)
        module.postRecord(projectId, recordContent, atIds, subscriber)
    }
}
