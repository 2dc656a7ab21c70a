/*
 * Builds one page request and reuses it for every list load, so pageIndex is the only state
 * carried between calls. subscribe triggers the first-page load, whose result goes to the view's
 * getTimeList, while each further page goes to getMoreTimeList.
 */
package com.sysator.cicada.time.fragment

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.time.RequestTimeListBean
import com.sysator.cicada.time.ResponseTimeBean

/**
 * Loads, pages and deletes the time entries of one project.
 */
class TimeListFPresenter(view: TimeListFContract.View,
                         module: TimeListFContract.Module,
                         val projectId: String) : BasePresenterImpl<TimeListFContract.View, TimeListFContract.Module>(view, module), TimeListFContract.Presenter {

    /**
     * Category and user stay at "0" from init; only pageIndex changes later.
     */
    private val requestBean: RequestTimeListBean
    override fun subscribe() {
        getTimeList()
    }

    init {
        val bean = RequestTimeListBean()
        bean.categoryId = "0"
        bean.userId = "0"
        bean.projectId = projectId
        bean.pageIndex = 1
        requestBean = bean
    }

    override fun getTimeList() {
        // Restarting at 1 makes a refresh after paging begin over, e.g. index 3 becomes 1.
        requestBean.pageIndex = 1
        module.getTimeList(requestBean, object : DisposableSubscriberAdapter<ResponseTimeBean>(view) {
            override fun onNext(t: ResponseTimeBean) {
                view.getTimeList(t)
            }

        })
    }

    override fun getTimeListMore() {
        // Raised before sending, so after page 1 this asks for page 2.
        requestBean.pageIndex += 1
        module.getTimeList(requestBean, object : DisposableSubscriberAdapter<ResponseTimeBean>(view) {
            override fun onNext(t: ResponseTimeBean) {
                view.getMoreTimeList(t)
            }

            override fun onError(t: Throwable) {
                // Undoes the increment so a retry asks for the same page rather than skipping it.
                requestBean.pageIndex -= 1
                super.onError(t)
            }

        })
    }

    override fun deleatTimes(group: Int, child: Int, timeIds: ArrayList<String>) {
        module.getDeleat(timeIds, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // The view drops the entry at group and child only when the deletion succeeded.
                if (t) {
                    view.deleatTime(group, child)
                }
            }

        })
    }
}
