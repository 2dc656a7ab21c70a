/*
 * Shows a list of notification messages in a RecyclerView and passes user actions to the presenter
 * built in createPresenter. The data adapter sits inside a StatusWrapper that can swap in a
 * loading view (-3), an empty view (-2) and a network-error view (-5). findAdapter unwraps that
 * chain to reach either the data adapter or the wrapper. Pull-to-refresh calls
 * presenter.subscribe, load-more passes the current item count, and the presenter answers through
 * the View callbacks that refresh, append, mark read or remove items. The shared readFlag sets the
 * toolbar title, the action icon's visibility and which bulk action the bottom popup offers.
 */
package com.sysator.cicada.notification

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.provider.CommonConfigProvider
import com.sysator.cicada.bean.MessageBean
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.UserPrivacyConfirmDialog
import com.sysator.cicada.view.SwipeLayout
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.popupwindow.TopSingleChoicePopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout

/**
 * Serves both as the MVP view for NotificationListContract and as a click listener; onClick
 * dispatches on the ids of the title, the drop-down icon and the first action icon.
 */
class NotificationListFragment : PresenterFragment<NotificationListContract.Presenter>(),
    NotificationListContract.View, View.OnClickListener {
    companion object {
        /**
         * Creates the fragment with no arguments, so readFlag starts at 0.
         */
        fun newInstance(): NotificationListFragment {
            val fragment = NotificationListFragment()
            return fragment
        }
    }

    /**
     * requireView throws when called before the view exists or after it is destroyed, so popups
     * can only anchor here while the layout is alive.
     */
    override fun getPopBaseView(): ViewGroup {
        return requireView().findViewById(R.id.refreshLayout)
    }

    override fun createPresenter(): NotificationListContract.Presenter {
        return NotificationListPresenter(this, NotificationListModule())
    }

    override fun getLayoutId(): Int = R.layout.fragment_notification_list

    /**
     * Selects which notifications the list holds: 0 gets the unread title, 1 the read title, and 2
     * the all title. It decides the bulk action, the action icon and whether a push refresh
     * reloads.
     */
    internal var readFlag: Int = 0

    /**
     * Built on first access and kept for the fragment's lifetime, so every caller gets the same
     * lock instance.
     */
    internal val groupLock: SwipeLayout.GroupLock by lazy {
        SwipeLayout.GroupLock()
    }

    fun refreshPushNotification() {
        // Only flags 0 and 2 reload on a push; with flag 1 this call does nothing.
        if (readFlag == 0 || readFlag == 2)
            presenter.subscribe()
    }

    override fun initView() {
        setUseLazy(false)
        requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, R.string.icon_home_filter)
            // Offers one filter group and passes the presenter's current filter item to
            // showFilter. Each NormalFilter pairs an id from "0" to "5" with its label.
            singleClick {
                val titles = arrayOf("通知类型")
                val filterTypes = arrayListOf(arrayListOf(
                    NormalFilter("0", "全部"),
                    NormalFilter("1", "任务通知"),
                    NormalFilter("2", "日历通知 "),
                    NormalFilter("3", "系统通知 "),
                    NormalFilter("4", "审批通知 "),
                    NormalFilter("5", "接案通知 "),
                ))
                presenter.showFilter(filterTypes, presenter.getFilterItem(), titles)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(NotificationItemDecoration())
            // The status views are keyed by negative ints that showStatusViewIfNeed and
            // showMarkAsRead later select; NotificationAdapterClient receives the wrapper, the
            // RecyclerView and this fragment.
            StatusWrapper<CacheViewHolder>().also {
                it.setClient(NotificationAdapterClient(it, this, this@NotificationListFragment))
                it.addStatusView(
                    -3,
                    GlobeStatusViewHolder.globalLoadingHolder(requireView().findViewById(R.id.recyclerView))
                )
                it.addStatusView(
                    -2,
                    GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.recyclerView)).also {
                        it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                            .setIcon(0, 70, getString(R.string.icon_no_notification))
                        it.containerView.findViewById<TextView>(R.id.txtEmptyMessage)
                            .text = "暂无通知消息"
                    }
                )
                it.addStatusView(
                    -5,
                    GlobeStatusViewHolder.globalSingleActionHolder2(requireView().findViewById(R.id.recyclerView)).also {
                        it.containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                            .setIcon(0, 70, getString(R.string.icon_network_error))
                        it.containerView.findViewById<TextView>(R.id.txtActionMessage)
                            .text = getString(R.string.network_error)
                        it.containerView.findViewById<Button>(R.id.txtAction)
                            .text = getString(R.string.retry_loading)
                        it.containerView.findViewById<Button>(R.id.txtAction)
                            .singleClick(NotificationRetryClick(this, this@NotificationListFragment))
                    }
                )
                // The list opens on the loading status view (-3).
                it.setCurrentStatus_2(-3)
                adapter = it
            }
        }
        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
            .setOnLoadingListener(object : OnPullListener {
                override fun onLoading(listLoader: AbsRefreshLayout) {
                    // loadMore receives the data adapter's current item count, e.g. 20 after one
                    // page of 20; it gets 0 when the adapter chain is missing.
                    presenter.loadMore(requireView().findViewById<RecyclerView>(R.id.recyclerView)
                        .adapter.findAdapter<AutoRefreshAdapter<*, MessageBean>>()?.itemCount ?: 0)
                }

                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    // A pull-down refresh uses the same subscribe call as refreshPushNotification.
                    presenter.subscribe()
                }
            })
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the fragment becomes visible it rewrites the activity's toolbar title and
        // action icon, then may show the privacy dialog.
        if (!hidden) {
            getActivityOrThrowable().findViewById<TextView>(R.id.txtTitle).apply {
                // Flag 2 and any value other than 0 or 1 fall to the all title.
                text = when (readFlag) {
                    0 -> "未读通知"
                    1 -> "已读通知"
                    else -> "全部通知"
                }
            }
            getActivityOrThrowable().findViewById<IconFontTextView>(R.id.iftActionFirst).apply {
                // The bulk-action icon shows only for flags 0 and 2 with at least one item loaded,
                // which is the same rule showRefreshList applies.
                visibility = if (readFlag == 0 || readFlag == 2) {
                    val itemCount = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                        .findAdapter<AutoRefreshAdapter<*, MessageBean>>()?.itemCount ?: 0
                    if (itemCount > 0) View.VISIBLE else View.GONE
                } else View.GONE
            }
            checkNeedShowUserPrivacyDialog()
        }
    }

    private fun checkNeedShowUserPrivacyDialog() {
        // Once the user has agreed, nothing happens.
        if (!CommonConfigProvider.get().isUserAgreePrivacy) {
            val lastShowUserPrivacyTime = CommonConfigProvider.get().lastShowUserPrivacyTime
            // -1 means the dialog was never shown. Otherwise it stays hidden for 3*24*60*60*1000 =
            // 259,200,000 ms, three days: a last showing 100,000,000 ms ago returns early, while
            // one 300,000,000 ms ago shows it again.
            if (lastShowUserPrivacyTime != -1L && System.currentTimeMillis() - lastShowUserPrivacyTime <= 3 * 24 * 60 * 60 * 1000) {
                return
            }
            val dialog = UserPrivacyConfirmDialog.newInstance()
            dialog.setOnClickListener(NotificationPrivacyDialogListener())
            dialog.show(childFragmentManager, "UserPrivacyConfirmDialog")
            // The time is stored right after showing, so hiding and re-showing the fragment within
            // three days does not open the dialog again.
            CommonConfigProvider.get()
                .update("last_show_user_privacy_confirm_time", System.currentTimeMillis())
        }
    }

    override fun showLoadingView(show: Boolean) {
        // The base loading view is suppressed while the refresh layout is refreshing or loading
        // more; e.g. show=true during a pull-refresh passes false.
        super.showLoadingView(
            show && !(requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
                .isRefreshing || requireView().findViewById<RefreshLayout>(R.id.refreshLayout).isLoadingMore)
        )
        if (!show)
            // Hiding always ends whichever pull-refresh or load-more animation is running.
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
    }

    override fun showError(t: Throwable?) {
        // Network errors skip the base error handling and ask for the retry view (-5). Null and
        // other errors go through super.showError and then ask for the empty view (-2). Both paths
        // pass force as false.
        if (t != null && isNetWorkError(t)) {
            showStatusViewIfNeed(-5, false)
        } else {
            super.showError(t)
            showStatusViewIfNeed(-2, false)
        }
    }

    override fun showRefreshList(notifications: MutableList<out MessageBean>?) {
        requireActivity().findViewById<IconFontTextView>(R.id.iftActionFirst).apply {
            // Null and empty lists both hide the action icon, and so does flag 1 whatever the list
            // holds.
            visibility = if (!notifications.isNullOrEmpty() && (readFlag == 0 || readFlag == 2)) {
                View.VISIBLE
            } else View.GONE
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter.findAdapter<AutoRefreshAdapter<*, MessageBean>>()?.refresh(notifications, null)
        }
    }

    override fun showLoadMoreList(notifications: MutableList<out MessageBean>?) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // A null page returns from the whole method before addAll, so nothing is appended.
            adapter.findAdapter<AutoRefreshAdapter<*, MessageBean>>()?.addAll(notifications ?: return)
        }
    }

    override fun showStatusViewIfNeed(status: Int, force: Boolean) {
        val adapter =
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter.findAdapter<AutoRefreshAdapter<*, MessageBean>>()
        val statusWrapper = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter.findAdapter<StatusWrapper<CacheViewHolder>>()
        // Only -3, -2 and -5 are handled, and any other status is ignored. Loading uses
        // AlwaysFalsePredicate, while the empty and error cases build their predicates from the
        // data adapter and force.
        when (status) {
            -3 -> {
                statusWrapper?.setCurrentStatusIf(status, AlwaysFalsePredicate)
            }
            -2 -> {
                statusWrapper?.setCurrentStatusIf(status, StatusViewPredicate(adapter, force))
            }
            -5 -> {
                statusWrapper?.setCurrentStatusIf(status, StatusViewPredicateAlt(adapter, force))
            }
        }
    }

    /**
     * 通知信息标记已读已被删除
     */
    override fun showMarkAsRead(id: String) {
        val dataAdapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
            .findAdapter<AutoRefreshAdapter<*, MessageBean>>() ?: return
        // The empty id is the bulk case. With flag 0, items marked read leave the list; with any
        // other flag they stay and their readStatus becomes 1.
        when (id) {
            "" -> {
                // 如果是全部标记已读
                if (readFlag == 0) {
                    dataAdapter.clear()
                } else {
                    // The unread messages are collected before any change. Each one is then found
                    // again by id and bounds-checked before it is written back.
                    val unreadMessages = dataAdapter.filter { it.readStatus == 0 }
                    for (message in unreadMessages) {
                        val position = dataAdapter.indexOfFirst { it.id == message.id }
                        if (position >= 0 && dataAdapter.itemCount > position) {
                            (position).let {
                                val mark = dataAdapter[it]
                                mark.readStatus = 1
                                // set is called with the changed object, so the row at that
                                // position is updated through the adapter.
                                dataAdapter.set(it, mark)
                            }
                        }
                    }
                }
            }
            else -> {
                // 如果是单独标记已读
                if (readFlag == 0) {
                    // Only the first item with a matching id is removed, and no match leaves the
                    // list unchanged.
                    val needRemove = dataAdapter.firstOrNull { it.id == id }
                    if (needRemove != null)
                        dataAdapter.remove(needRemove)
                } else {
                    val index = dataAdapter.indexOfFirst { it.id == id }
                    if (index >= 0 && dataAdapter.itemCount > index) {
                        (index).let {
                            val mark = dataAdapter[it]
                            mark.readStatus = 1
                            dataAdapter.set(it, mark)
                        }
                    }
                }
            }
        }
        val statusWrapper = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter.findAdapter<StatusWrapper<CacheViewHolder>>()
        // After either branch the empty view (-2) is requested with a predicate over the data
        // adapter, e.g. after clear() empties the list for flag 0.
        statusWrapper?.setCurrentStatusIf(-2, AdapterEmptyPredicate(dataAdapter))

    }

    override fun showDeleteNotification(id: String, position: Int) {
        // Negative or out-of-range positions are ignored, and any exception during removal is
        // printed rather than rethrown.
        if (position < 0) return
        try {
            val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                .findAdapter<AutoRefreshAdapter<*, MessageBean>>()
                ?: return
            if (adapter.itemCount <= position) return
            requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter
                .findAdapter<AutoRefreshAdapter<*, MessageBean>>()?.removeAt(position)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iftDropDown, R.id.titleView -> {
                val windowNotification = TopSingleChoicePopupWindow()
                val notificationType = arrayListOf("全部通知", "未读通知", "已读通知")
                // Maps readFlag to its row in notificationType: 0 goes to row 1, 1 goes to row 2,
                // and 2 or any other value goes to row 0.
                windowNotification.checkedPosition = when (readFlag) {
                    0 -> 1
                    1 -> 2
                    2 -> 0
                    else -> 0
                }
                windowNotification.create(requireActivity(), notificationType)
                windowNotification.setItemCheckedListener(ReadFlagSelectionHandler(notificationType, this))
                // On dismiss the drop-down arrow rotates back to 0°, undoing the 180° turn started
                // below.
                windowNotification.setOnDismissListener {
                    ViewCompat.animate(requireActivity().findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f)
                        .setDuration(200)
                        .start()
                }
                // The popup is opened through ToolbarPopupRunnable as the start action of the 200
                // ms arrow rotation.
                ViewCompat.animate(requireActivity().findViewById<IconFontTextView>(R.id.iftDropDown)).withStartAction(ToolbarPopupRunnable(windowNotification, this))
                    .rotation(180f).setDuration(200).start()
            }
            R.id.iftActionFirst -> {
                val window = BottomActionPopupWindow(requireActivity())
                // Flags 0 and 2 offer marking everything read through MarkAllReadDialogHandler.
                // Flag 1 offers deleting all read messages by calling presenter.delete with an
                // empty id.
                when (readFlag) {
                    0, 2 -> {
                        window.setTitle("请谨慎操作")
                        window.setCancel("取消")
                        window.setItems(arrayListOf("全部标记为已读"))
                        window.setColor(R.color.colorDarkGray)
                        window.setItemCheckedListener(MarkAllReadDialogHandler(this))
                    }
                    1 -> {
                        window.setTitle("请谨慎操作")
                        window.setCancel("取消")
                        window.setItems(arrayListOf("删除所有已读消息"))
                        window.setColor(R.color.colorError)
                        window.setItemCheckedListener {
                            presenter.delete("")
                        }
                    }
                }
                window.show(requireActivity().window.decorView)
            }
        }
    }

    override fun showUnreadCount(unreadCount: Int) {
    }

    /**
     * Unwraps nested [AbsAdapterWrapper]s until an adapter of type [T] is reached.
     * Returns null when there is no adapter at all and throws when none of type [T] is found.
     */
    private inline fun <reified T : RecyclerView.Adapter<*>> RecyclerView.Adapter<*>?.findAdapter(): T? {
        if (this == null) return null
        var adapter: RecyclerView.Adapter<*>? = this
        // Each AbsAdapterWrapper is peeled off until the adapter is a T or is no longer a wrapper;
        // e.g. asking for StatusWrapper stops at once on the outer adapter set in initView.
        while (adapter is AbsAdapterWrapper<*> && adapter !is T) {
            adapter = adapter.wrappedAdapter
        }
        return adapter as? T
            ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
    }
}
