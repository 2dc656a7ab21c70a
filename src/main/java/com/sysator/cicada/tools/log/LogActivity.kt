/*
 * Shows one user's work log for the date picked on a calendar, with the log's comments listed
 * below a header. The RecyclerView chains three adapters: a StatusWrapper that can show status
 * views, a HeaderAndFooterWrapper that adds the log header, and the comment adapter. The presenter
 * calls back into showWorkLog, showLogStatus, showError and showCommentDelete to update logBean
 * and the list. Calendar changes, pull to refresh, the retry button and OK results from the edit
 * and comment screens all ask the presenter to reload. createPresenter reads the intent extras
 * first, so userId is filled in before it is passed to LogPresenter.
 */
package com.sysator.cicada.tools.log

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.branezo.recyclerviewhelper.adapter.getWrappedPosition
import com.necer.ncalendar.listener.OnCalendarChangedListener
import com.sysator.cicada.R
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.log.comment.CommentActivity
import com.sysator.cicada.tools.log.member.OtherLogMemberActivity
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.tools.log.edit.EditLogActivity
import kotlinx.android.synthetic.main.activity_log.*
import kotlinx.android.synthetic.main.header_log_detail.view.*
import kotlinx.android.synthetic.main.item_log_detail.view.*
import org.joda.time.DateTime

class LogActivity : PresenterActivity<LogContract.Presenter>(), LogContract.View {
    /**
     * Holds the currently shown log. An empty id means no log is loaded, and showStatusIf checks
     * exactly that.
     */
    private var logBean: LogBean = LogBean()

    /**
     * The setter reads headerViewHolder, so the first assignment inflates the header. When false,
     * the content row can't be clicked and its arrow is hidden.
     */
    private var editable: Boolean = false
        set(value) {
            field = value
            headerViewHolder.containerView.findViewById<LinearLayout>(R.id.layoutContent)?.isEnabled = value
            headerViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftRightAllow)?.visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * Stays empty only until setupData fills it from the intent extra or from the session user.
     */
    private var userId: String = ""

    override fun getContentViewLayoutId() = R.layout.activity_log

    override fun initView() {
        titleBar.elevation = 0F
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick { onBackPressed() }
        iftActionRight.setIcon(0, 14, R.string.icon_human)
        iftActionRight.singleClick { startActivityWithTransition(OtherLogMemberActivity.open(this)) }
        calendarView.setOnCalendarChangedListener(object : OnCalendarChangedListener {
            override fun onCalendarChanged(dateTime: DateTime) {
                // Resets the log before the fetch so that its empty id lets status views show
                // until the new log arrives.
                logBean = LogBean()
                presenter.onGetWorkLog(dateTime)
                headerViewHolder.containerView.txtDate.text = dateTime.toString("yyyy.MM.dd")
                // A forced -3 clears the old comments and shows a blank placeholder while loading.
                showStatusIf(-3, true)
            }

            override fun onCalendarModeChanged(state: Int) {
                // A change of calendar mode reloads the per-day status dots for that mode.
                presenter.onGetLogStatus(state)
            }
        })
        val context = this
        calendarBgView.background = ShadowDrawableHelper.calendarRadiusDrawable(context, calendarBgView.background)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = statusWrapper
        // Only pull to refresh is used. It re-subscribes the presenter, which reloads everything.
        refreshLayout.setPullLoadEnable(false)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.subscribe()
            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {}
        })
    }

    override fun createPresenter(): LogContract.Presenter {
        setupData(intent)
        return LogPresenter(this, LogModule(), userId)
    }

    override fun showLoadingView(show: Boolean) {
        // Skips the base loading indicator while the pull-to-refresh spinner is already showing.
        // Hiding also ends the refresh animation.
        super.showLoadingView(show && refreshLayout?.isRefreshing == false)
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    override fun showError(t: Throwable?) {
        // A null throwable counts as a non-network error.
        if (t?.isNetWorkError() ?: false) {
            // Not forced, so the retry view replaces the content only when no log is loaded.
            showStatusIf(-5, false)
        } else {
            super.showError(t)
            showStatusIf(-4, false)
        }
    }

    override fun showWorkLog(logBean: LogBean) {
        this.logBean = logBean
        headerViewHolder.containerView.txtContent.text = logBean.content
        // Empty content hides the text row instead of leaving a blank gap.
        headerViewHolder.containerView.txtContent.visibility = if (logBean.content.isNotEmpty()) View.VISIBLE else View.GONE
        // A log without a comment block shows an empty comment list.
        adapter.refresh(logBean.comment?.comments ?: ArrayList(), null)
        showStatusIf(-4, false)
    }

    override fun showLogStatus(status: List<String>) {
        calendarView.setPoint(status)
    }

    override fun showCommentDelete(commentId: String) {
        // Removes the first comment with that id and does nothing if none matches.
        adapter.firstOrNull { it.id == commentId }?.let { adapter.remove(it) }
    }

    // Status codes: -3 empty placeholder, -4 no log yet, -5 network error
    private fun showStatusIf(status: Int, force: Boolean) {
        // Forcing clears the comment adapter before the status is set.
        if (force) adapter.clear()
        if (status == -4) {
            // The create button shows only for the session user's own log on a date that is not in
            // the future. If no date is selected, the comparison is false and the button is
            // hidden.
            singleActionHolder.containerView.findViewById<TextView>(R.id.globalActionButton).visibility = if (userId == SessionProvider.get().userId && calendarView.selectedDateTime?.isAfterNow == false) View.VISIBLE else View.GONE
            // The session user's own future date gets the not-yet-time message. Every other case
            // uses the default no-log text.
            singleActionHolder.containerView.findViewById<TextView>(R.id.globalActionTitle).text = if (userId == SessionProvider.get().userId && calendarView.selectedDateTime?.isAfterNow == true) "未到日志填写时间~~" else "今天还没有日志哟~~"
        }
        // The condition passed is force || logBean.id.isEmpty(), so an unforced status only
        // applies while no log is loaded.
        statusWrapper.setCurrentStatusIf(status) { force || logBean.id.isEmpty() }
    }

    private fun setupData(intent: Intent) {
        iftTitle.text = intent.getStringExtra(EXTRA_TITLE)
        calendarView.toToday()
        editable = intent.getBooleanExtra(EXTRA_EDITABLE, false)
        // A missing or empty extra falls back to the session user, which is why open() defaults
        // userId to "".
        userId = intent.getStringExtra(EXTRA_USER_ID)?.takeIf { it.isNotEmpty() } ?: SessionProvider.get().userId
    }

    private val adapter: AutoRefreshAdapter<CacheViewHolder, Comment> by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, Comment>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                this[position].run {
                    holder.containerView.iftAvatar.loadAvatar(this.toMember())
                    // The author and time are shown on one line, with dashes in the publish time
                    // turned into dots.
                    holder.containerView.txtName.text = "$authorName  ${publishTime.replace("-", ".")}"
                    holder.containerView.txtComment.text = content
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val holder = CacheViewHolder(layoutInflater.inflate(R.layout.item_log_detail, parent, false))
                holder.itemView.singleClick {
                    // The position comes from the outermost adapter, which also holds the header.
                    // It is mapped back to an index in this comment adapter, and anything null or
                    // out of range, such as a header tap, is ignored.
                    val position: Int? = recyclerView.adapter?.getWrappedPosition(this@LogActivity.adapter, holder.adapterPosition)
                    if (position != null && position in 0 until itemCount) {
                        this[position].let { comment ->
                            if (comment.authorId == SessionProvider.get().userId) {
                                showDeleteCommentActionSheet(comment.id)
                            }
                        }
                    }
                }
                return holder
            }

        }
    }

    private fun showDeleteCommentActionSheet(commentId: String) {
        val actionWindow = BottomActionPopupWindow(this)
        actionWindow.setTitle("删除我的评论")
        actionWindow.setItems(arrayListOf("删除"))
        actionWindow.setColor(R.color.colorError)
        actionWindow.setItemCheckedListener {
            // The list is not changed here. The row is removed when the presenter calls
            // showCommentDelete.
            presenter.onDeleteComment(commentId)
        }
        actionWindow.show(this.recyclerView)
    }

    /**
     * Status view for code -4. Its button opens a new-log editor for the selected date and uses
     * REQUEST_LOG, so saving reloads the log and the dots.
     */
    private val singleActionHolder by lazy {
        val holder = GlobeStatusViewHolder.globalSingleActionHolder(recyclerView)
        holder.containerView.findViewById<IconFontTextView>(R.id.globalActionIcon).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_no_log, 0, 0, 0)
        holder.containerView.findViewById<TextView>(R.id.globalActionTitle).text = "今天还没有日志哟~~"
        holder.containerView.findViewById<TextView>(R.id.globalActionButton).text = "创建日志"
        holder.containerView.findViewById<TextView>(R.id.globalActionButton).singleClick {
            startActivityWithTransition(EditLogActivity.openAdd(this@LogActivity, calendarView.selectedDateTime.toString("yyyy-MM-dd")), REQUEST_LOG)
        }
        holder
    }

    private val headerViewHolder by lazy {
        CacheViewHolder(layoutInflater.inflate(R.layout.header_log_detail, recyclerView, false)).apply {
            // Edits the loaded log, turning the integer flag mergeWorkLog into a Boolean (1 means
            // true).
            containerView.layoutContent.singleClick { startActivityWithTransition(EditLogActivity.openEdit(this@LogActivity, logBean.id, logBean.content, logBean.mergeWorkLog == 1), REQUEST_LOG) }
            containerView.layoutLog.singleClick { startActivityWithTransition(LogListActivity.open(this@LogActivity, logBean.workRecord)) }
            // Uses REQUEST_COMMENT so that an OK result reloads the log with its new comments.
            containerView.layoutComment.singleClick { startActivityWithTransition(CommentActivity.open(this@LogActivity, logBean.id), REQUEST_COMMENT) }
        }
    }

    /**
     * Puts the log header, key 1, in front of the comment adapter.
     */
    private val headerAndFooterWrapper by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            this.setClient(adapter)
            this.addHeader(1, headerViewHolder)
        }
    }

    /**
     * The outermost adapter set on the RecyclerView. Its status views use the codes listed above
     * showStatusIf.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            this.setClient(headerAndFooterWrapper)
            // An empty Space shows blank content while a date is loading.
            this.addStatusView(-3, CacheViewHolder(Space(this@LogActivity)))
            this.addStatusView(-4, singleActionHolder)
            val errorHolder = GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView)
            errorHolder.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
            errorHolder.containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
            errorHolder.containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
            // Retry re-subscribes the presenter, the same path as pull to refresh.
            errorHolder.containerView.findViewById<Button>(R.id.txtAction).singleClick { presenter.subscribe() }
            this.addStatusView(-5, errorHolder)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Re-reads the title, date, editable flag and user from the new intent, then tells the
        // presenter to switch users.
        setupData(intent)
        presenter.onUserChanged(userId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results change nothing, so nothing is reloaded.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                REQUEST_COMMENT -> {
                    presenter.onGetWorkLog(calendarView.selectedDateTime)
                }
                REQUEST_LOG -> {
                    // Without a selected date there is nothing to reload, so the method returns
                    // early.
                    calendarView.selectedDateTime ?: return
                    presenter.onGetWorkLog(calendarView.selectedDateTime)
                    // A saved log can change the calendar dots, so they are reloaded too.
                    presenter.onGetLogStatus(calendarView.state)
                }
            }
        }
    }

    companion object {
        private const val REQUEST_LOG = 1
        private const val REQUEST_COMMENT = 2

        private const val EXTRA_TITLE = "title"
        private const val EXTRA_EDITABLE = "editable"
        private const val EXTRA_USER_ID = "userId"

        /**
         * Builds the launch intent. Leaving userId as "" makes the screen show the session user's
         * own log.
         */
        fun open(context: Context, title: String, userId: String? = "", editable: Boolean = false): Intent {
            return Intent(context, LogActivity::class.java).putExtra(EXTRA_TITLE, title).putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_EDITABLE, editable)
        }
    }
}
