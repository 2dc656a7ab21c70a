/*
 * Drives the follow-up record screen through a single lazily built RequestCustomerBean. Filter
 * clicks, user selection, refresh and load-more all mutate that bean and then request a page.
 * subscribe() starts with a refresh. Filter options are fetched once, turned into five columns,
 * cached in filterData and shown again from that cache on later opens. filterItems holds the last
 * selection and is handed back to the view so the popup can show it. Every subscriber is
 * registered through addDisposable.
 */
package com.sysator.cicada.tools.customer.lists.followrecord

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseRecordInfo

import io.reactivex.subscribers.DisposableSubscriber

class FollowUpRecordPresenter constructor(view: FollowUpRecordContract.View, module: FollowUpRecordContract.Module): BasePresenterImpl<FollowUpRecordContract.View, FollowUpRecordContract.Module>(view,module),
        FollowUpRecordContract.Presenter {

    /**
     * The defaults are customer type "0", empty keyword and dates, no labels, page 1 and page size
     * 10.
     */
    private val requestCustomerBean: RequestCustomerBean by lazy {
        val requestCustomerBean = RequestCustomerBean()
        requestCustomerBean.customerType = "0"
        requestCustomerBean.keyword = ""
        requestCustomerBean.startDate = ""
        requestCustomerBean.endDate = ""
        requestCustomerBean.labelId = ArrayList()
        requestCustomerBean.page = 1
        requestCustomerBean.pageSize = 10
        requestCustomerBean
    }


    override fun subscribe() {
        onRefreshCustomerList()
    }
    /**
     * This reference is kept so onFilterWindowDismiss can cancel an in-flight filter request.
     */
    private var subscriber: DisposableSubscriber<ArrayList<NormalFilter>>? = null

    /**
     * The list stays empty until the first filter response arrives, and onGetFilters uses that
     * emptiness to decide whether to fetch.
     */
    private var filterData: List<List<NormalFilter>> = mutableListOf()
    
    /**
     * The five headers line up by index with the five columns built in onNext, and columns 1 and 2
     * have empty headers.
     */
    private val headers = arrayOf("跟进时间", "", "", "跟进对象", "标签")

    /**
     * The five placeholders match what onClickFilter reads. Index 1 and 2 supply their names as
     * dates, index 3 its id as the customer type and index 4 its id as the label.
     */
    private var filterItems = Array(5, { NormalFilter("", "") })

    override fun onGetFilters() {

        if (!filterData.isEmpty()) {

            view.showFilter(filterData, getFilter(), headers)
        } else {

            getFilter(headers)
        }
    }

    /**
     * The parameter shadows the headers field and is always called with that same array.
     */
    private fun getFilter(headers: Array<String>) {

        subscriber = object : DisposableSubscriberAdapter<ArrayList<NormalFilter>>(view) {


            override fun onNext(tagFilterBean: ArrayList<NormalFilter>) {

                // The columns are built in header order: time, two placeholders, customer type,
                // tags.
                val data = mutableListOf<MutableList<NormalFilter>>()

                val timeItems = arrayListOf(
                        NormalFilter("0", "全部"),
                        NormalFilter("1", "今天"),
                        NormalFilter("2", "昨天"),
                        NormalFilter("3", "最近7天"),
                        NormalFilter("4", "最近30天"),
                        NormalFilter("5", "本周"),
                        NormalFilter("6", "本月")
                )

                // Columns 1 and 2 each hold a single entry with id "0" and an empty name.
                val items1 = arrayListOf(NormalFilter("0", ""))
                val items2 = arrayListOf(NormalFilter("0", ""))
                val teams = arrayListOf(NormalFilter("0", "全部"), NormalFilter("2", "开发客户"), NormalFilter("3", "签约客户"))

                data.add(timeItems)
                data.add(items1)
                data.add(items2)
                data.add(teams)

                // This mutates the received list by putting an "all" entry with id "0" first,
                // which onClickFilter treats as "no label".
                tagFilterBean.add(0, NormalFilter("0", "全部"))

                data.add(tagFilterBean)

                filterData = data

                // The no-argument getFilter() overload is called here and returns the current
                // filterItems selection.
                view.showFilter(data, getFilter(), headers)
            }
        }.apply { addDisposable(this) }

        module.getFilter(subscriber!!)
    }

    override fun onClickFilter(filter: Array<NormalFilter>){

        // The array is kept by reference, so getFilter() returns the same instance the view passed
        // in.
        filterItems = filter

        requestCustomerBean.startDate = filterItems[1].name
        requestCustomerBean.endDate = filterItems[2].name
        // The id is taken from the teams column ("0", "2" or "3") and used as the customer type.
        requestCustomerBean.customerType = filterItems[3].id
        requestCustomerBean.labelId.clear()
        // For example, selecting "all" leaves labelId empty, so the module sends an empty
        // label_id.
        if(filterItems[4].id != "0") {
            requestCustomerBean.labelId.add(filterItems[4].id)
        }

        onRefreshCustomerList()
    }

    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    private fun cancelFilter() {
        // Only the filter subscriber is disposed here. If that happens before onNext runs,
        // filterData stays empty and the next onGetFilters fetches again.
        subscriber?.dispose()
    }

    fun getFilter():Array<NormalFilter>{
        return filterItems
    }

    /**
     * 选择搜索由谁跟进
     * */
    override fun addUserIds(searchUserIds: ArrayList<String>) {

        // The previous selection is replaced rather than merged, then the list is refreshed from
        // page 1.
        requestCustomerBean.searchUserIds.clear()
        requestCustomerBean.searchUserIds.addAll(searchUserIds)

        onRefreshCustomerList()
    }

    /**
     * 刷新客户列表
     * */
    override fun onRefreshCustomerList() {
        // Every refresh restarts from page 1 no matter which page was loaded last.
        requestCustomerBean.page = 1
        getCustomerList(false,requestCustomerBean)
    }

    /**
     * 加载更多客户列表
     * */
    override fun loadMoreCustomerList() {
        // The page is incremented before the request. For example, page 3 becomes 4, and if that
        // request fails, onError sets it back to 3.
        requestCustomerBean.page++
        getCustomerList(true,requestCustomerBean)
    }

    /**
     * The parameter is always the requestCustomerBean field itself, so onError changes the shared
     * page.
     */
    private fun getCustomerList(isMore: Boolean,requestCustomerBean: RequestCustomerBean) {
        module.requestGetCustomerList(requestCustomerBean,object : DisposableSubscriberAdapter<ResponseRecordInfo>(view) {

            override fun onError(t: Throwable) {
                // A failed load-more gives its page back, so the next load-more requests it again.
                if (isMore && requestCustomerBean.page > 1) {
                    requestCustomerBean.page--
                }
                // The adapter's own error handling still runs after the page rollback.
                super.onError(t)
            }

            override fun onNext(commentBeanList: ResponseRecordInfo) {
                // isMore decides whether the page is appended through responseMoreCustomerList or
                // replaces the list through responseCustomerList.
                if (isMore) {
                    view.responseMoreCustomerList(commentBeanList)
                } else {
                    view.responseCustomerList(commentBeanList)
                }
            }
        }.apply { addDisposable(this) })
    }

    override fun onDeleteComment(positionComment: Int, id: String) {
        // positionComment is captured by this subscriber and returned unchanged, so the view can
        // locate the row that was deleted.
        module.requestDeleteComment(id,object : DisposableSubscriberAdapter<RecordInfo>(view){
            override fun onNext(recordInfo: RecordInfo) {
                view.responseDeleteComment(positionComment,recordInfo)
            }
        }.apply { addDisposable(this) })
    }
}
