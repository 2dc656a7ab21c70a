/*
 * Presenter for a customer list that keeps one request object, changes it from filter picks,
 * member type and user ids, and reloads pages through the module, sending results to the view.
 * Filter options live in filterData as six lists that line up with headers. Four of the lists are
 * built here and the rest come from module.getFilter. onGetFilters reuses the cache once all six
 * lists are there and refetches otherwise. onClickFilter and changeType rewrite the request, and
 * every change restarts the list at page 1.
 */
package com.sysator.cicada.tools.customer.lists.develop

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.tools.customer.RequestCustomerBean
import com.sysator.cicada.tools.customer.ResponseCustomerBean
import io.reactivex.subscribers.DisposableSubscriber

/**
 * @description 跟进客户表
 */
class DevelopCustomersPresenter constructor(view: DevelopCustomersContract.View,
                                            module: DevelopCustomersContract.Module) : BasePresenterImpl<DevelopCustomersContract.View, DevelopCustomersContract.Module>(view, module),
    DevelopCustomersContract.Presenter {

    /**
     * Held so that onFilterWindowDismiss can dispose an unfinished filter fetch.
     */
    private var subscriber:DisposableSubscriber<ArrayList<NormalFilter>>? = null

    /**
     * Index order matches headers: 0 time type, 1 time range, 2 and 3 custom start and end dates,
     * 4 status, 5 labels.
     */
    var filterData = ArrayList<List<NormalFilter>>()
    /**
     * The two empty titles belong to the start and end date columns, which have no visible
     * options.
     */
    private val headers = arrayOf("时间类型", "时间范围", "", "", "客户状态", "标签")

    /**
     * One shared request object that every later call changes in place, so each setting stays
     * until something resets it.
     */
    private val requestCustomerBean: RequestCustomerBean by lazy {
        RequestCustomerBean().apply {
            customerType = "2"
            memberType = "1"
            keyword = ""
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = arrayListOf()
            labelId = arrayListOf()
            page = 1
            pageSize = 10
        }
    }

    override fun onGetFilters() {
        filterData.apply {
            // Six lists mean an earlier fetch finished, so the cached options are shown again with
            // the current picks.
            if (size == headers.size){
                view.showFilter(filterData, getFilter(), headers)
            }else {
                clear()
                getFilter(headers)
            }
        }
    }

    /**
     * Holds the chosen item for each of the six columns; ids start empty until onClickFilter
     * replaces the whole array.
     */
    private var filterItems = Array(6) {NormalFilter("","")}
    fun getFilter(): Array<NormalFilter> {
        return filterItems
    }

    private fun getFilter(headers: Array<String>){
        subscriber = object :DisposableSubscriberAdapter<ArrayList<NormalFilter>>(view){
            override fun onNext(filterBean: ArrayList<NormalFilter>) {
                filterData.apply {
                    // When filterData is empty, this emission adds the four fixed lists plus the
                    // status list, giving five lists without showing anything. A later emission
                    // lands here, adds the sixth list and only then calls showFilter.
                    if (this.isNotEmpty()){
                        filterBean.apply {
                            add(0, NormalFilter("0", "全部"))
                        }
                        this.add(filterBean)
                        view.showFilter(this, getFilter(),headers)
                    }else{
                        this.apply {
                            //时间类型的数据直接写在前端，没得  传参
                            add(ArrayList<NormalFilter>().apply {
                                add(NormalFilter("1", "创建时间"))
                                add(NormalFilter("2", "跟进时间"))
                                add(NormalFilter("3", "下次跟进时间"))
                            })

                            add(ArrayList<NormalFilter>().apply {
                                //时间范围的数据固定，没得 传参
                                add(NormalFilter("0", "全部"))
                                add(NormalFilter("1", "今天"))
                                add(NormalFilter("2", "昨天"))
                                add(NormalFilter("3", "最近7天"))
                                add(NormalFilter("4", "最近30天"))
                                add(NormalFilter("5", "本周"))
                                add(NormalFilter("6", "本月"))
                            })
                            //时间范围为自定义的对象，主要用来获取  时间选取器
                            add(ArrayList<NormalFilter>().apply {
                                // Single dummy entries for the date columns; the chosen date comes
                                // back in the item name, which onClickFilter reads as startDate
                                // and endDate.
                                add(NormalFilter("0", ""))
                            })
                            add(ArrayList<NormalFilter>().apply {
                                add(NormalFilter("0", ""))
                            })
                            //筛选的客户状态列表
                            filterBean.add(0, NormalFilter("0", "全部"))
                            add(filterBean)
                        }
                    }
                }
            }
        }.also { addDisposable(it) }

        module.getFilter(subscriber!!)
    }

    override fun onClickFilter(filter: Array<NormalFilter>) {
        filterItems = filter

        requestCustomerBean.apply {
            // An id of "0" is the prepended "all" choice, so it leaves that list empty. For
            // example, a status pick with id "0" clears statusId and adds nothing.
            timeType = filterItems[0].id
            startDate = filterItems[2].name
            endDate = filterItems[3].name
            statusId.clear()
            if (filterItems[4].id != "0") statusId.add(filterItems[4].id)
            labelId.clear()
            if (filterItems[5].id != "0") labelId.add(filterItems[5].id)
            onRefreshCustomerList()
        }
    }

    override fun onFilterWindowDismiss() {
        cancelFilter()
    }

    /**
     * 取消获取筛选数据的请求
     */
    private fun cancelFilter(){
        subscriber?.dispose()
    }

    override fun addUserIds(searchUserIds: ArrayList<String>) {
        requestCustomerBean.searchUserIds.clear()
        requestCustomerBean.searchUserIds.addAll(searchUserIds)
        onRefreshCustomerList()
    }

    override fun changeType(memberType: String) {
        requestCustomerBean.apply {
            timeType = "1"
            startDate = ""
            endDate = ""
            statusId = arrayListOf()
            labelId = arrayListOf()
            page = 1
            this.memberType = memberType
            pageSize = 10
            // Clears the filter picks along with the request fields; keyword and searchUserIds are
            // kept.
            filterItems = Array(6) {NormalFilter("","")}

            onRefreshCustomerList()
        }
    }

    override fun onRefreshCustomerList() {
        // A refresh always asks for the first page, whatever page was loaded before.
        requestCustomerBean.page = 1
        getCustomerList(false, requestCustomerBean)
    }

    override fun loadMoreCustomerList() {
        // From page 2 this asks for page 3; if that fails, onError puts it back to 2, so the next
        // call asks for 3 again.
        requestCustomerBean.page++
        getCustomerList(true, requestCustomerBean)
    }

    private fun getCustomerList(isMore: Boolean, bean: RequestCustomerBean) {
        module.requestGetCustomerList(bean, object :
            DisposableSubscriberAdapter<ResponseCustomerBean>(view) {
            override fun onNext(t: ResponseCustomerBean) {
                // isMore picks whether the view gets this result as an extra page or as a fresh
                // list.
                if (isMore) view.responseMoreCustomerList(t)
                else view.responseCustomerList(t)
            }

            override fun onError(t: Throwable) {
                // A failed page load steps the page back so the next load asks for the same page.
                if (isMore && bean.page > 1) bean.page -= 1
                super.onError(t)
            }
        }.also { addDisposable(it) })

    }

    override fun subscribe() {

    }
}
