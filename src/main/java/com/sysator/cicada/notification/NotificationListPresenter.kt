/*
 * Drives a paged notification list: it requests pages through the module with subscribers that
 * push results to the view, and it tracks the current page, the total count and the unread count.
 * refresh restarts at page 1, and clears the list first when the read flag changes. loadMore uses
 * the number of items shown to choose between reloading, fetching the next page, or only hiding
 * the loading view. The filter pop-up is built on its first use in showFilter; picking a filter
 * sets type and refreshes. Each subscriber is registered with addDisposable.
 */
package com.sysator.cicada.notification

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.FilterItem
import com.sysator.cicada.bean.MessageResponse
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.lawcase.filter.FilterPopWindow
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class NotificationListPresenter(
        view: NotificationListContract.View,
        module: NotificationListContract.Module)
    : BasePresenterImpl<NotificationListContract.View,
        NotificationListContract.Module>(view, module), NotificationListContract.Presenter {

    /**
     * 已读状态筛选标记，[FLAG_UNREAD] for unread，[FLAG_READ] for read，[FLAG_ALL] for all
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ReadFlag

    /**
     * Lazy, so view.getPopBaseView() is not called until showFilter first reads this property.
     */
    private val filterPopWindow: FilterPopWindow by lazy { createFilterWindow() }

    /**
     * 消息类型
     */
    internal var type: Int = 0

    @ReadFlag
    internal var flag: Int = 0
    internal var page: Int = 1
    internal var totalItemCount: Int = 0

    /**
     * 条目单页
     */
    private val pageSize = 20
    /**
     * Set by refresh only for FLAG_UNREAD with type 0, replaced by markAsRead under FLAG_UNREAD,
     * and lowered by one when an unread item is deleted.
     */
    internal var unReadCount: Int = 0

    /**
     * The default single filter has id "0", which matches the initial type of 0.
     */
    private var filterItems: Array<FilterItem> = arrayOf(NormalFilter("0", "全部"))

    override fun subscribe() {
        // Passes the current flag, so the list is not cleared on the first load.
        refresh(flag)
    }

    override fun refresh(flag: Int) {
        if (this.flag != flag) {
            this@NotificationListPresenter.flag = flag
            view.showRefreshList(ArrayList())
        }

        view.showStatusViewIfNeed(-3, false)
        // Reset before the request, so a later loadMore asks for page 2.
        page = 1
        val subscriber = object : DisposableSubscriberAdapter<MessageResponse>(
                view, false) {
            override fun onNext(messageResponse: MessageResponse) {
                // Null data leaves the list, the status view and the counts unchanged.
                if (messageResponse.data == null) {
                    return
                }
                view.showRefreshList(messageResponse.data)

                view.showStatusViewIfNeed(-2, false)
                totalItemCount = messageResponse.totalCount
                // Only the unread query with type 0 updates the badge, using that query's
                // totalCount as the unread count.
                if (flag == FLAG_UNREAD && type == 0) {
                    view.showUnreadCount(messageResponse.totalCount)
                    unReadCount = messageResponse.totalCount
                }
            }
        }.also {
            addDisposable(it)
        }

        module.getNotificationList(type, flag, page, subscriber = subscriber)
    }

    override fun loadMore(count: Int) {
        val pageSize = this@NotificationListPresenter.pageSize
        // With pageSize 20: a count of 7 is less than one page, so the list reloads from page 1. A
        // count of 20 with a total of 45 fetches the next page. A count of 45 with a total of 45,
        // or any negative count, only hides the loading view.
        if (0 <= count && pageSize > count) {
            refresh(this.flag)
            return
        }
        if (pageSize <= count && totalItemCount > count) {
            module.getNotificationList(type, flag, page + 1,
                    subscriber = object : DisposableSubscriberAdapter<MessageResponse>(view, false) {
                        override fun onNext(messageResponse: MessageResponse) {
                            // The page advances only on success, so a failed request makes the
                            // next call ask for the same page again.
                            page++
                            view.showLoadMoreList(messageResponse.data)
                            totalItemCount = messageResponse.totalCount
                        }
                    }.also { addDisposable(it) })
            return
        }
        view.showLoadingView(false)
    }

    override fun markAsRead(id: String) {
        module.markAsRead(type, id, object : DisposableSubscriberAdapter<Int>(view) {
            override fun onNext(unreadCount: Int) {
                if (flag == FLAG_UNREAD) {
                    // Under the unread filter, the returned unread count also becomes the list's
                    // total.
                    totalItemCount = unreadCount
                    unReadCount = unreadCount
                }

                view.showMarkAsRead(id)
                view.showStatusViewIfNeed(-2, false)
                view.showUnreadCount(unreadCount)
            }
        }.also {
            addDisposable(it)
        })
    }

    override fun delete(id: String) {
        module.delete(id, object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                if (t) {
                    // Passes -1 as the position, unlike deleteMessage, which passes the item's
                    // real position.
                    view.showDeleteNotification(id, -1)
                }
            }
        }.also { addDisposable(it) })
    }

    override fun deleteMessage(id: String, position: Int, isUnreadItem: Boolean) {
        val ids = ArrayList<String>()
        ids.add(id)
        module.deleteMessage(ids, object : DisposableSubscriberAdapter<Boolean>(view, true) {
            override fun onNext(t: Boolean) {
                if (t) {
                    view.showDeleteNotification(id, position)
                    // The guard keeps the unread count from going below zero.
                    if (isUnreadItem && unReadCount > 0) {
                        unReadCount -= 1
                        view.showUnreadCount(unReadCount)
                    }
                }
            }
        }.also { addDisposable(it) })
    }

    override fun getFilterItem(): Array<FilterItem> {
        return filterItems
    }

    private fun createFilterWindow(): FilterPopWindow {
        return FilterPopWindow.newInstance(view.getPopBaseView()).apply {
            setOnDismissListener {
            }
            setFilterSelectedListener(object : FilterPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: Array<FilterItem>) {
                    filterItems = filter
                    // The first filter must be a NormalFilter with a numeric id; otherwise !! or
                    // toInt throws.
                    type = (filter.getOrNull(0) as? NormalFilter)?.id!!.toInt()
                    this@NotificationListPresenter.refresh(this@NotificationListPresenter.flag)
                }
            })
        }
    }

    override fun showFilter(data: List<List<FilterItem>>, selector: Array<FilterItem>, headers: Array<String>) {
        filterPopWindow
                .setFilter(data , headers)
                .setSelector(selector)
                .show()
    }

    companion object {
        const val FLAG_UNREAD = 0
        const val FLAG_READ = 1
        const val FLAG_ALL = 2
    }
}
