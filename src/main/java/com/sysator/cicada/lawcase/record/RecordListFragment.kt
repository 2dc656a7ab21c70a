/*
 * Shows a project's activity records in a list with pull-to-refresh, load-more and a bottom bar
 * for posting new entries with @mentions. The fragment is the view side of an MVP pair: the filter
 * popup, send button, keyboard send action, refresh, load-more and retry all call the presenter,
 * and the presenter answers through the show* callbacks, which update the adapters. The
 * RecyclerView adapter is a StatusWrapper around an AutoRefreshAdapter of RecordBean, and
 * findWrapper reaches either layer. The show* callbacks depend on initRecyclerView having
 * installed these adapters; until then findWrapper returns null and their updates are skipped.
 * Typing '@' opens the member picker, whose result comes back through onActivityResult and is
 * inserted as mentions; commitRecord later extracts their ids.
 */
package com.sysator.cicada.lawcase.record

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.at.edit.MentionEditText
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.DrawableItemDecoration
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.RecordBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.lawcase.ProjectDetailActivity
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout

/**
 * desc: 【动态】
 */

class RecordListFragment : PresenterFragment<RecordContract.Presenter>(), RecordContract.View, OnPullListener, OnProjectStatusChangedListener {

    companion object {
        /**
         * Stores the id in the arguments under "projectId", the key the lazy projectId property
         * reads back.
         */
        fun newInstance(projectId: String): RecordListFragment {
            val fragment = RecordListFragment()
            val bundle = Bundle()
            bundle.putString("projectId", projectId)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Matches the member picker's result in onActivityResult to the '@' request started from
         * the text watcher.
         */
        private const val REQUEST_CODE_AT = 3
    }

    /**
     * Resolved on first access and then fixed. It is an empty string when the fragment was created
     * without arguments.
     */
    private val projectId: String by lazy {
        arguments?.getString("projectId") ?: ""
    }

    private var isFirstInit = true

    /**
     * Index of the filter last chosen in the popup, starting at 0 ("精简"). It is handed back to the
     * popup so that reopening it shows the current choice.
     */
    var checkedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useLazy = false
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_record_list

    override fun initView() {

        showOrHideBottom()

        view!!.findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            setIcon(0, 16, getString(R.string.icon_home_filter))
            singleClick {
                val window = BottomActionPopupWindow(activityOrThrowable)
                window.items = arrayListOf("精简", "全部", "与我相关")
                window.title = "筛选案件动态"
                window.cancel = "取消"
                window.setColorStateList(R.color.common_bottom_action_textcolor)
                window.checkedPosition = checkedPosition
                // The index maps to a filter key in item order, so 0 sends "simple", 1 "all" and 2
                // "myself". Any other index only updates checkedPosition.
                window.itemCheckedListener = { which ->

                    checkedPosition = which

                    when (which) {
                        0 -> presenter.onFilterSelected("simple")
                        1 -> presenter.onFilterSelected("all")
                        2 -> presenter.onFilterSelected("myself")
                    }
                }
                window.show(view!!.findViewById<RecyclerView>(R.id.recyclerView))
            }
        }
        view!!.findViewById<TextView>(R.id.txtSend).apply {
            singleClick {
                // Without PRO_LOG write permission nothing is sent. The toast shows only when
                // Permissions.shouldToast returns true for this project.
                if (!Permissions.hasWritePermission(projectId, "PRO_LOG")) {
                    Permissions.shouldToast(projectId)
                            .takeIf { bool -> bool }
                            ?.run {
                                ToastUtils.showToast("你没有操作权限")
                            }
                    return@singleClick
                }
                commitRecord()
            }
            // The send button starts disabled. The text watcher below turns it on once the input
            // holds at least one character.
            isClickable = false

        }
        view!!.findViewById<MentionEditText>(R.id.editRecord).apply {
            singleClick {
                if (!Permissions.hasWritePermission(projectId, "PRO_LOG")) {
                    Permissions.shouldToast(projectId)
                            .takeIf { bool -> bool }
                            ?.run {
                                ToastUtils.showToast("你没有操作权限")
                            }
                    return@singleClick
                }
                it.openInputMethod()
            }
            setOnEditorActionListener { view, actionId, _ ->
                var consume = false
                when (view.id) {
                    R.id.editRecord -> when (actionId) {
                        EditorInfo.IME_ACTION_SEND -> {
                            // The keyboard send action needs both permission and non-empty text.
                            // Unlike the button, it gives no toast when it sends nothing.
                            if (Permissions.hasWritePermission(projectId, "PRO_LOG") && view.text.isNotEmpty()) {
                                commitRecord()
                            }
                            // The send action is reported as consumed even when nothing was sent,
                            // so the keyboard does not fall back to its default handling.
                            consume = true
                        }
                    }
                }
                consume
            }
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    this@RecordListFragment.view!!.findViewById<TextView>(R.id.txtSend).isClickable = s.isNotEmpty()
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // Fires only when exactly one '@' character is inserted. For example, typing
                    // '@' at index 5 gives start 5 and count 1, while pasting "@a" gives count 2
                    // and does not open the picker.
                    if (count == 1 && s.isNotEmpty() && s[start] == '@') {
                        activityOrThrowable.run {
                            this@RecordListFragment.startActivityWithTransition(ProjectMemberActivity.open(this, Params(projectId, title = "添加", type = Params.TYPE_AT)),
                                    REQUEST_CODE_AT)
                        }
                    }
                }
            })
        }
        initRecyclerView()
    }

    /**
     * 提交记录
     */
    private fun commitRecord() {
        // Sends the plain text together with the ids taken from the formatted sequence. The
        // sequence is split on '&' and only tokens of exactly 19 digits or the literal "-1" are
        // kept, so "x&-1" yields ["-1"]. The array is null when there is no formatted sequence.
        presenter.onCommitRecord(view!!.findViewById<MentionEditText>(R.id.editRecord).text.toString(),
                view!!.findViewById<MentionEditText>(R.id.editRecord).getFormatCharSequence()?.split("&")?.filter { it.matches(Regex("[0-9]{19}")) || "-1" == it }?.toTypedArray())
    }

    override fun createPresenter() = RecordListPresenter(this, RecordListModule(), projectId)

    @Suppress("UNCHECKED_CAST")
    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(activity)
            addItemDecoration(DrawableItemDecoration(ContextCompat.getDrawable(activityOrThrowable, R.drawable.shape_divider_record)!!))
            adapter = StatusWrapper<CacheViewHolder>().apply {
                client = object : AutoRefreshAdapter<CacheViewHolder, RecordBean>() {
                    // Per-holder setup runs once here: the name is drawn in fake bold and the
                    // default icon is set, which onBindViewHolder then replaces.
                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(activityOrThrowable.layoutInflater.inflate(R.layout.item_record_list, parent, false)).apply {
                        containerView.findViewById<TextView>(R.id.txtName).paint?.run {
                            isFakeBoldText = true
                        }
                        containerView.findViewById<IconFontTextView>(R.id.iftIcon).setIcon(0, 16, getString(R.string.icon_record_default))
                    }

                    override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                        get(position).apply {
                            holder.containerView.findViewById<TextView>(R.id.txtName).text = userName
                            holder.containerView.findViewById<TextView>(R.id.txtTime).text = time

                            // getIdentifier returns 0 when no string named icon_record_<flag>
                            // exists. In that case the next line falls back to
                            // icon_record_default.
                            val iconRes = resources.getIdentifier("icon_record_$flag", "string", activity?.packageName)

                            holder.containerView.findViewById<IconFontTextView>(R.id.iftIcon).replaceIcon(0, getString(if (iconRes > 0) iconRes else R.string.icon_record_default))

                            holder.containerView.findViewById<TextView>(R.id.txtContent).text = content
                        }
                    }
                }
            }.apply {
                // Status -5 is the network-error view. Its retry button first switches to the
                // blank -3 view and then re-subscribes the presenter to reload.
                addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(view!!.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                    containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                    containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                    containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        showStatus(-3)
                        presenter.subscribe()
                    }
                })

                // Status -2 is the empty view, which showRefreshProjectRecord selects when a
                // refresh returns no records.
                addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(view!!.findViewById<RecyclerView>(R.id.recyclerView)).apply {
                    containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_template))
                    containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无动态"
                })


                // Status -3 is a blank Space. Starting in this state keeps both the error and
                // empty views hidden until the first load answers.
                addStatusView(-3, CacheViewHolder(Space(activity)))
                currentStatus = -3
            }
        }
        view!!.findViewById<RefreshLayout>(R.id.refreshLayout).setOnLoadingListener(this)
    }

    /**
     * 沿着 Adapter 的包装链查找指定类型的 Adapter，RecyclerView 未设置 Adapter 时返回 null
     */
    private inline fun <reified T : Any> RecyclerView.findWrapper(): T? {
        var current: RecyclerView.Adapter<*>? = this.adapter ?: return null
        // Walks inward through the wrapped adapters and stops at the first adapter of type T, or
        // at the first adapter that is not a wrapper.
        while (current is AbsAdapterWrapper<*> && current !is T) {
            current = current.wrappedAdapter
        }
        // Throws when the walk ends at an adapter that is not T, or at a null inner adapter. Only
        // a RecyclerView with no adapter at all yields null.
        return current as? T ?: throw IllegalStateException("there are less than 1 ${T::class} instance")
    }

    override fun onStatusChanged(newStatus: Int) {
        // Status 2 shows the stop icon, 6 the approving icon, and 3 the archive icon. Every other
        // status hides the image. Nothing is done while the fragment has no view.
        if (view == null) return
        val isShowStatusView = 2 == newStatus || 3 == newStatus || 6 == newStatus
        view!!.findViewById<ImageView>(R.id.imgStatus).visibility = if (!isShowStatusView) View.GONE else View.VISIBLE
        view!!.findViewById<ImageView>(R.id.imgStatus).setImageResource(
                when (newStatus) {
                    2 -> R.drawable.icon_status_stop
                    6 -> R.drawable.icon_status_approving
                    else -> R.drawable.icon_status_archive
                })
    }

    override fun showLoadingView(show: Boolean) {
        // Skips all work when the layout has no refresh layout.
        if (view!!.findViewById<RefreshLayout>(R.id.refreshLayout) == null) {
            return
        }
        // The generic loading indicator stays hidden while the pull-refresh or load-more spinner
        // is already showing, so only one indicator appears at a time.
        val isShow = show && !view!!.findViewById<RefreshLayout>(R.id.refreshLayout).isRefreshing && !view!!.findViewById<RefreshLayout>(R.id.refreshLayout).isLoadingMore
        super.showLoadingView(isShow)
        if (!show) {
            // Hiding the loading state also ends any pull-refresh or load-more animation.
            view!!.findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // Only network errors are handled here. They show the -5 view, but only when the list
        // holds no records, so rows already shown stay visible. Every other error goes to the base
        // handling.
        if (t?.isNetWorkError() == true) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<StatusWrapper<CacheViewHolder>>()?.setCurrentStatusIf(-5) { view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.itemCount == 0 }
            showStatus(-5, view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.itemCount == 0)
            return
        }
        super.showError(t)
    }

    /**
     * The new status takes effect only while the record list is empty. It is never applied when
     * the record adapter cannot be found. Passing true first clears the record list.
     */
    private fun showStatus(status: Int, useReflection: Boolean = false) {

        if (useReflection) {
            view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.clear()
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<StatusWrapper<CacheViewHolder>>()?.setCurrentStatusIf(status) { view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.isEmpty() ?: false }
    }

    private fun showAction() {
        (activity as? ProjectDetailActivity)?.showAction()
    }

    /**
     * A refresh re-checks whether the bottom bar may be shown and replaces every row. It then
     * switches to the empty view only when the new list is empty.
     */
    override fun showRefreshProjectRecord(list: List<RecordBean>) {
        showAction()
        showOrHideBottom()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.refresh(list, null)
        view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<StatusWrapper<CacheViewHolder>>()?.setCurrentStatusIf(-2) { list.isEmpty() }
    }

    private fun showOrHideBottom() {
        // The bottom input bar depends on WHITE_LOG write permission, while sending checks
        // PRO_LOG.
        if (Permissions.hasWritePermission(projectId, "WHITE_LOG")) {
            view!!.findViewById<LinearLayout>(R.id.bottom).visibility = View.VISIBLE
        } else {
            view!!.findViewById<LinearLayout>(R.id.bottom).visibility = View.GONE
        }
    }

    override fun showLoadMoreProjectRecord(list: List<RecordBean>) {
        // Appends the next page after the existing rows.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.run { addAll(list) }
    }

    /**
     * The record is inserted at the top, then the input is cleared and loses focus, and the list
     * scrolls to position 0 so the new entry is visible.
     */
    override fun showNewRecordCommitComplete(recordBean: RecordBean) {

        // flag 决定列表项显示的图标
        recordBean.flag = "14"

        view!!.findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Setting flag to "14" above makes onBindViewHolder look up the string icon_record_14,
            // or fall back to the default icon if it does not exist.
            findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()?.add(0, recordBean)
        }
        view!!.findViewById<MentionEditText>(R.id.editRecord).setText(null)
        view!!.findViewById<MentionEditText>(R.id.editRecord).closeInputMethodAndClearFocus()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
            smoothScrollToPosition(0)
        }
    }

    override fun autoRefresh() {
        presenter.onRefreshRecordList()
    }

    private fun onAtPeople(users: ArrayList<MemberBean>?) {
        if (users != null && !users.isEmpty()) {
            // Expects the cursor to still sit just after the '@' that opened the picker. That
            // single character is deleted before the mentions are inserted at the cursor.
            val position = view!!.findViewById<MentionEditText>(R.id.editRecord).selectionStart
            view!!.findViewById<MentionEditText>(R.id.editRecord).run {
                text?.delete(position - 1, position)
                users.forEach { user ->
                    view!!.findViewById<MentionEditText>(R.id.editRecord).insert(user)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker, or one that returns no data, leaves the typed '@' in place.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }

        if (requestCode == REQUEST_CODE_AT) {
            // The "users" extra may be missing or empty; onAtPeople then changes nothing.
            onAtPeople(data!!.getParcelableArrayListExtra("users"))
        }
    }

    /**
     * Pull-to-refresh and autoRefresh both reload through the same presenter call.
     */
    override fun onRefresh(listLoader: AbsRefreshLayout) {
        presenter.onRefreshRecordList()
    }

    override fun onLoading(listLoader: AbsRefreshLayout) {
        // Load-more is ignored until initRecyclerView has installed an adapter.
        if (view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            return
        }
        val helper = view!!.findViewById<RecyclerView>(R.id.recyclerView).findWrapper<AutoRefreshAdapter<CacheViewHolder, RecordBean>>()!!
        // The paging position is the id of the last record shown plus the current record count.
        // For example, with 20 rows it passes the 20th record's id and 20, or null and 0 when the
        // list is empty.
        presenter.onLoadMoreRecordList(helper.lastOrNull()?.id, helper.itemCount)
    }
}
