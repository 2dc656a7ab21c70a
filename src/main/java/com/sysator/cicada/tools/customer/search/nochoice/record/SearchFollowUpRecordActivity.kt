/*
 * Runs a search screen for follow-up records. A keyword entered in the search field and confirmed
 * with the keyboard's search action goes to the presenter, which answers through
 * responseCustomerList for a fresh page and responseMoreCustomerList for the next page. Both fill
 * the record adapter, which sits inside a StatusWrapper that swaps in a placeholder, empty or
 * network-error view when the list has no rows. Each row can open CommentOrReplyActivity, and
 * onActivityResult writes the edited record back into the same row. Deleting a comment goes from a
 * bottom popup to the presenter and back through responseDeleteComment.
 */
package com.sysator.cicada.tools.customer.search.nochoice.record

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.ResponseRecordInfo
import com.sysator.cicada.tools.customer.comment.CommentOrReplyActivity
import com.sysator.cicada.tools.customer.record.fragment.ReplyOrCommentAdapter
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_customer_search_no_choice.*

class SearchFollowUpRecordActivity : PresenterActivity<SearchFollowUpRecordContract.Presenter>(),
    SearchFollowUpRecordContract.View,
    ReplyOrCommentAdapter.CallBackDeleteOperation {

    // Created on first touch; dispatchTouchEvent hands it every event together with txtCancel.
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    /**
     * 是否需要刷新上一个界面的数据
     */
    private var needRefresh = true

    // Binds RecordInfo rows. Each row also holds a nested, non-scrolling list of its comments and
    // replies.
    private val adapter by lazy {
        object :
            AutoRefreshAdapter<CacheViewHolder, RecordInfo>() {

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val item = get(position)
                holder.itemView.findViewById<IconFontTextView>(R.id.iftImage).loadAvatar(item.userInfo ?: MemberBean())
                holder.itemView.findViewById<TextView>(R.id.txtRecordName).text = "#记录行为(" + item.recordWayName + ")"
                holder.itemView.findViewById<TextView>(R.id.txtRecordTime).text = item.timeTransformation(item.createTime)
                holder.itemView.findViewById<TextView>(R.id.txtRecordContext).text = item.content
                holder.itemView.findViewById<TextView>(R.id.txtContact).text = "联系人: ${item.contactName}(${item.contactPhone})"
                holder.itemView.findViewById<TextView>(R.id.txtNextFollowUpTime).text = "下次跟进时间: " + item.timeTransformation(item.recordNextTime)

                // Request code 0x8900 marks a comment started from the row's own button. The row
                // position travels with the request, and onActivityResult stores the returned
                // record at the index it gets back in call_record_position.
                holder.itemView.findViewById<IconFontTextView>(R.id.iftCommentOrReply).singleClick {
                    startActivityWithTransition(
                        CommentOrReplyActivity.newInstance(
                            this@SearchFollowUpRecordActivity, "0", item.id, item.contactName, 1, position
                        ), 0x8900
                    )
                }
                val rvCommentReply = holder.itemView.findViewById<RecyclerView>(R.id.rvCommentReply)
                if (item.messageInfos.isNotEmpty()) {
                    rvCommentReply.visibility = View.VISIBLE
                    // Turning off vertical scrolling lets the outer list do all the scrolling
                    // while the nested list shows every message.
                    rvCommentReply.layoutManager = object : LinearLayoutManager(rvCommentReply.context) {
                        //禁止列表纵向滚动
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    // A new nested adapter is built on every bind. It carries request code 0x8901
                    // and this activity as the delete callback, so both of its result paths come
                    // back here.
                    rvCommentReply.adapter = ReplyOrCommentAdapter(rvCommentReply.context, item.id, 0x8901, position, this@SearchFollowUpRecordActivity)
                    //逐层解包,找到ReplyOrCommentAdapter
                    var wrapped: RecyclerView.Adapter<*>? = rvCommentReply.adapter
                    if (wrapped != null) {
                        // The adapter was just set to a ReplyOrCommentAdapter, so the loop
                        // normally ends at once. It descends through wrappedAdapter only when a
                        // wrapper stands in front of it.
                        while (wrapped is AbsAdapterWrapper<*> && wrapped !is ReplyOrCommentAdapter) {
                            wrapped = wrapped.wrappedAdapter
                        }
                        val replyAdapter = wrapped as? ReplyOrCommentAdapter
                            ?: throw IllegalStateException("there are less than 1 ${ReplyOrCommentAdapter::class} instance")
                        // The nested list gets sortMessageInfos, while the visibility check above
                        // tests messageInfos.
                        replyAdapter.refresh(item.sortMessageInfos)
                    }
                } else {
                    // A recycled holder may still show a list from an earlier row, so it is hidden
                    // when this record has no messages.
                    rvCommentReply.visibility = View.GONE
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                    LayoutInflater.from(this@SearchFollowUpRecordActivity).inflate(
                        R.layout.situatin_record_activity_item, parent, false
                    )
                ).apply {
                    // The text is cleared and the icon set once per created holder rather than on
                    // each bind.
                    itemView.findViewById<IconFontTextView>(R.id.iftCommentOrReply).text = ""
                    itemView.findViewById<IconFontTextView>(R.id.iftCommentOrReply).setIcon(0, 22, R.string.icon_feedback)
                }
            }
        }
    }
    // Status codes used on this screen: -3 is a blank Space shown while loading, -2 is the
    // empty-result view and -5 is the network-error view with a retry button. The wrapper starts
    // at -3.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(
                -2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                    itemView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_record)
                    itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无跟进记录"
                })
            addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                    itemView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
                    itemView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                    itemView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                    itemView.findViewById<Button>(R.id.txtAction).singleClick {
                        // Retry first asks for the blank placeholder, then reloads from the first
                        // page.
                        showStatus(-3)
                        presenter.onRefreshCustomerList()
                    }
                })
            addStatusView(-3, CacheViewHolder(Space(this@SearchFollowUpRecordActivity)))
            setCurrentStatus(-3)
        }
    }

    override fun createPresenter(): SearchFollowUpRecordContract.Presenter {
        return SearchFollowUpRecordPresenter(this, SearchFollowUpRecordModule())
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_customer_search_no_choice

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        editSearch.let {
            it.inputType = InputType.TYPE_CLASS_TEXT
            // Limits the keyword to 30 characters.
            it.filters = arrayOf(InputFilter.LengthFilter(30))

            it.setOnClickListener { v -> v.openInputMethod() }

            it.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank keyword returns false, so the editor action is not consumed. A
                    // non-blank keyword is sent to the presenter, the keyboard is closed and the
                    // action is consumed.
                    v.text.toString().trim().also { s ->
                        if (s.isEmpty()) {
                            return@setOnEditorActionListener false
                        }
                        presenter.inputKeyword(s)
                        editSearch.closeInputMethodAndClearFocus()
                    }
                    true
                } else {
                    false
                }
            }
        }
        txtCancel.singleClick {
            onBackPressed()
        }

        recyclerView.layoutManager = LinearLayoutManager(this@SearchFollowUpRecordActivity)
        recyclerView.adapter = statusWrapper

        refreshLayout.setOnLoadingListener(object : OnPullListener {

            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefreshCustomerList()
            }

            override fun onLoading(listLoader: AbsRefreshLayout) {
                presenter.loadMoreCustomerList()
            }
        })
    }

    override fun showLoadingView(show: Boolean) {
        // The screen-wide loading view is shown only when no pull-to-refresh or load-more is
        // running, so only one progress indicator appears at a time.
        super.showLoadingView(
            show && refreshLayout != null && !refreshLayout.isLoadingMore
                && refreshLayout != null && !refreshLayout.isRefreshing
        )
        // Ending a load also tells the refresh layout that its pull or load-more has finished.
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The two calls are joined with a short-circuit and. If the gesture holder returns false,
        // super is never called and the event does not reach the views.
        return gestureDetectorHolder.dispatchMotionEvent(ev, txtCancel)
                && super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()
        // Each time the screen resumes, it waits 250 ms before opening the keyboard on the search
        // field.
        editSearch.postDelayed({
            editSearch.openInputMethod()
        }, 250)
    }

    override fun showError(e: Throwable?) {
        // A network error forces the retry view even if rows are showing. Other errors go to the
        // base handling.
        if (e?.isNetWorkError() == true) {
            showStatus(-5, true)
        } else {
            super.showError(e)
        }
    }

    // The wrapper switches status only while the adapter is empty. With force, the rows are
    // cleared first so the switch always happens. For example, showStatus(-5, true) on a list of
    // 10 rows empties it and then shows -5, while showStatus(-3) on the same list changes nothing.
    private fun showStatus(status: Int, force: Boolean = false) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) {
            adapter.isEmpty()
        }
    }

    override fun responseCustomerList(commentBeanList: ResponseRecordInfo) {
        // A refresh replaces all rows. The empty view appears only if the new page has no results.
        adapter.refresh(commentBeanList.results)
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
    }

    override fun responseMoreCustomerList(commentBeanList: ResponseRecordInfo) {
        // Next-page results are appended, and the status is left unchanged.
        adapter.addAll(commentBeanList.results)
    }

    override fun callBackDelete(id: String, groupPosition: Int) {
        // The popup holds a single entry, "删除". Choosing it asks the presenter to delete the
        // comment with this id in the record at groupPosition. The popup is anchored to
        // refreshLayout.
        BottomActionPopupWindow(this).apply {
            cancel = "取消"
            items.clear()
            items.add("删除")
            setColor(R.color.color07142e)
            setItemCheckedListener {
                presenter.onDeleteComment(groupPosition, id)
            }
        }.show(refreshLayout)
    }

    override fun responseDeleteComment(positionComment: Int, recordInfo: RecordInfo) {
        // The presenter returns the whole updated record, which replaces the old one. Only that
        // row is redrawn.
        adapter[positionComment] = recordInfo
        adapter.notifyItemChanged(positionComment)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed child screens leave the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            0x8900, 0x8901 -> {
                data ?: return

                // When the extra is absent, the position falls back to 0.
                val position: Int = data.getIntExtra("call_record_position", 0)
                val recordInfo: RecordInfo = data.getParcelableExtra("call_record_info")
                adapter[position] = recordInfo
                needRefresh = true
                adapter.notifyItemChanged(position)
            }
        }
    }

    override fun onBackPressed() {
        // needRefresh starts as true and is only ever set to true in this class, so leaving the
        // screen by back press reports RESULT_OK to the caller.
        if (needRefresh) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * Builds the intent that opens this screen. It carries no extras, so the list is empty
         * until a keyword is searched.
         */
        fun newIntent(context: Context): Intent {
            return Intent(context, SearchFollowUpRecordActivity::class.java)
        }
    }
}
