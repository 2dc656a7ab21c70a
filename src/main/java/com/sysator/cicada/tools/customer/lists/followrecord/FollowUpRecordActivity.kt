/*
 * Shows a paged list of follow-up records, each with a nested list of comments and replies, and
 * routes loading, filtering, searching, member selection and comment deletion through a presenter.
 * The presenter answers through responseCustomerList, responseMoreCustomerList and
 * responseDeleteComment, which write into the lazy adapter. That adapter sits inside
 * statusWrapper, which can swap the rows for an empty view (-2), a network-error view with retry
 * (-5) or a blank placeholder (-3). Results from the comment, reply and member-picker screens come
 * back through onActivityResult, either replacing one row by its position or updating memberList,
 * the selection shared with the presenter.
 */
package com.sysator.cicada.tools.customer.lists.followrecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.NormalFilter
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.ResponseRecordInfo
import com.sysator.cicada.tools.customer.comment.CommentOrReplyActivity
import com.sysator.cicada.tools.customer.filter.CustomerFollowRecordFilterPopWindow
import com.sysator.cicada.tools.customer.record.fragment.ReplyOrCommentAdapter
import com.sysator.cicada.tools.customer.search.nochoice.record.SearchFollowUpRecordActivity
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_follow_record_high_seas_customer.*
import kotlinx.android.synthetic.main.situatin_record_activity_item.view.*

class FollowUpRecordActivity : PresenterActivity<FollowUpRecordContract.Presenter>(), FollowUpRecordContract.View,
        ReplyOrCommentAdapter.CallBackDeleteOperation {

    // Builds a one-item bottom menu anchored on refreshLayout; picking it asks the presenter to
    // delete comment id from the record at groupPosition, and the updated record comes back
    // through responseDeleteComment with that same position.
    override fun callBackDelete(id: String, groupPosition: Int) {
        BottomActionPopupWindow(this).apply {
            setCancel("取消")
            items.clear()
            items.add("删除")
            setColor(R.color.color07142e)
            setItemCheckedListener {
                presenter.onDeleteComment(groupPosition, id)
            }
        }.show(refreshLayout)
    }

    // A network failure clears the list and forces the -5 retry view; a null or any other error
    // goes to the base class handling.
    override fun showError(t: Throwable?) {
        if(t != null && t.isNetWorkError()){
            showStatusIf(-5, true)
        } else {
            super.showError(t)
        }
    }

    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, RecordInfo>() {
            /**
             * The comment button's text is emptied and its icon set once per created holder rather
             * than on every bind.
             */
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(LayoutInflater.from(this@FollowUpRecordActivity).inflate(R.layout.situatin_record_activity_item, parent, false)).apply {
                containerView.iftCommentOrReply.text = ""
                containerView.iftCommentOrReply.setIcon(0, 22, R.string.icon_feedback)
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val info = get(position)
                holder.containerView.iftImage.loadAvatar(info.userInfo ?: MemberBean())
                holder.containerView.txtRecordName.text = "#记录行为(${info.recordWayName})"
                holder.containerView.txtRecordTime.text = info.timeTransformation(info.createTime)
                holder.containerView.txtRecordContext.text = info.content
                holder.containerView.txtContact.text = "联系人: ${info.contactName}(${info.contactPhone})"
                holder.containerView.txtNextFollowUpTime.text = "下次跟进时间: ${info.timeTransformation(info.recordNextTime)}"
                // The row position goes to CommentOrReplyActivity; onActivityResult later reads
                // the position extra "call_record_position" from the result to replace that row.
                holder.containerView.iftCommentOrReply.singleClick {
                        startActivityWithTransition(CommentOrReplyActivity.newInstance(this@FollowUpRecordActivity, "0", info.id, info.contactName, 1, position), REQUEST_COMMENT)
                }

                holder.containerView.rvCommentReply.apply {
                    // The nested list is shown only when the record has messages. It gets a fresh
                    // layout manager and ReplyOrCommentAdapter on every bind, so a recycled row
                    // never keeps the previous record's adapter; the layout manager refuses
                    // vertical scrolling so the outer list handles all scrolling.
                    if (info.messageInfos.size > 0) {
                        visibility = View.VISIBLE
                        layoutManager = object : LinearLayoutManager(this.context) {
                            override fun canScrollVertically() = false
                        }

                        adapter = ReplyOrCommentAdapter(this.context, info.id, REQUEST_REPLY, position, this@FollowUpRecordActivity)
                        // Inside this apply block, adapter is the nested RecyclerView's adapter
                        // just assigned above, not the activity's list adapter, so the walk starts
                        // from the ReplyOrCommentAdapter itself.
                        var wrapped: RecyclerView.Adapter<*>? = adapter
                        if (wrapped != null) {
                            // unwrap adapter wrappers until the ReplyOrCommentAdapter is reached
                            while (wrapped is AbsAdapterWrapper<*> && wrapped !is ReplyOrCommentAdapter) {
                                wrapped = wrapped.wrappedAdapter
                            }
                            val replyAdapter = wrapped as? ReplyOrCommentAdapter
                                    ?: throw IllegalStateException("there are less than 1 ${ReplyOrCommentAdapter::class} instance")
                            // The nested adapter is filled from sortMessageInfos, not from
                            // messageInfos, which only decides visibility.
                            replyAdapter.refresh(info.sortMessageInfos, null)
                        }
                    } else {
                        visibility = View.GONE
                    }

                }
            }
        }
    }

    // The -3 status is a bare Space used as a blank placeholder. Starting in -3 means nothing, not
    // even the empty message, is shown before the first response arrives.
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().also {
            it.client = adapter
            it.addStatusView(-2,
                    GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_record)
                        containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无跟进记录"
                    })
            it.addStatusView(-5,
                    GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, R.string.icon_network_error)
                        containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                        containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                        containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            // Retry clears the rows and shows the blank view before refreshing, so
                            // the error view does not stay up while the request runs.
                            showStatusIf(-3, true)
                            presenter.onRefreshCustomerList()
                        }
                    })
            it.addStatusView(-3, CacheViewHolder(Space(this@FollowUpRecordActivity)))
            it.currentStatus = -3
        }
    }


    override fun getContentViewLayoutId() = R.layout.activity_follow_record_high_seas_customer

    override fun createPresenter(): FollowUpRecordContract.Presenter {
        return FollowUpRecordPresenter(this, FollowUpRecordModule())
    }

    override fun initView() {

        iftTitle.text = "跟进记录"
        iftActionLeft.apply {
            text = ""
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }

        iftActionRight.apply {
            setIcon(0, 14, R.string.icon_home_filter)
            singleClick {
                presenter.onGetFilters()
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // The RecyclerView is given the wrapper, while data changes go to adapter, the wrapper's
        // client, so row updates and status switches share one view.
        recyclerView.adapter = statusWrapper

        // Placeholder count until responseCustomerList sets the server-side total.
        txtCustomerCount.text = "共0条记录"
        iftActionRightSub.apply {
            visibility = View.VISIBLE
            setIcon(0, 14, R.string.icon_search)
            singleClick {
                startActivityWithTransition(SearchFollowUpRecordActivity.newIntent(this@FollowUpRecordActivity), REQUEST_SEARCH)
            }
        }

        iftFloatingAction.apply {
            setIcon(0, 16, R.string.icon_contacts)
            // The current memberList is passed as selectedMember so the picker opens with the
            // earlier choice; the new selection returns under REQUEST_PERSON_CHARGE.
            singleClick {
                //选择成员
                startActivityWithTransition(ProjectMemberActivity.open(this@FollowUpRecordActivity, Params(title = "选择成员", type = 1, selectedMember = memberList, singleChoice = false)), REQUEST_PERSON_CHARGE)
            }
        }

        // A pull down refreshes from the first page and a pull up asks for the next page; both
        // gestures are ended by showLoadingView(false).
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout) {
                presenter.loadMoreCustomerList()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout) {
                presenter.onRefreshCustomerList()
            }
        })
    }

    override fun showLoadingView(show: Boolean) {
        // The full-screen loading view appears only when no pull gesture is running, so one load
        // never shows two indicators. If refreshLayout is null, null == false is false and the
        // loading view stays hidden.
        super.showLoadingView(show && refreshLayout?.isRefreshing == false && refreshLayout?.isLoadingMore == false)
        if (!show) {
            refreshLayout?.onLoadFinished()
        }
    }

    // The filter window is built lazily on first use, and dismissing it is reported to the
    // presenter.
    override fun showFilter(data: List<List<NormalFilter>>, selector: Array<NormalFilter>, headers: Array<String>) {
        filterPopWindow.setFilter(data, headers).setSelector(selector).show()
    }

    private val filterPopWindow: CustomerFollowRecordFilterPopWindow by lazy { createFilterWindow() }

    private fun createFilterWindow(): CustomerFollowRecordFilterPopWindow {
        return CustomerFollowRecordFilterPopWindow.newInstance(refreshLayout).also {
            it.setOnDismissListener { presenter.onFilterWindowDismiss() }
            it.setFilterSelectedListener(object : CustomerFollowRecordFilterPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: Array<NormalFilter>) {
                    presenter.onClickFilter(filter)
                }

            })
        }
    }


    // Replaces every row and shows the server total rather than the page size, then switches to
    // the empty view only if the new list has no rows.
    override fun responseCustomerList(commentBeanList: ResponseRecordInfo) {
        txtCustomerCount.text = "共${commentBeanList.count}条记录"
        adapter.refresh(commentBeanList.results, null)
        statusWrapper.setCurrentStatusIf(-2) { adapter.isEmpty() }
    }

    // Appends a page without changing the total text or the status view.
    override fun responseMoreCustomerList(commentBeanList: ResponseRecordInfo) {
        adapter.addAll(commentBeanList.results)
    }

    // Swaps in the record returned after a deletion and redraws only that row, which rebinds its
    // nested comment list.
    override fun responseDeleteComment(positionComment: Int, recordInfo: RecordInfo) {
        adapter.set(positionComment, recordInfo)
        adapter.notifyItemChanged(positionComment)
    }

    // With force, the rows are cleared first so the condition holds and the status view always
    // replaces stale data. Without force it shows only on an empty list, so showStatusIf(-5,
    // false) with ten rows leaves the rows in place.
    fun showStatusIf(@StatusWrapper.IntStatus status: Int, force: Boolean) {
        if (force) {
            adapter.clear()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.isEmpty() || force }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results are ignored. REQUEST_SEARCH has no branch below, so a search result
        // changes nothing here.
        if(resultCode != Activity.RESULT_OK){
            return
        }
        when(requestCode){
            REQUEST_COMMENT, REQUEST_REPLY ->{
                if(data == null){
                    return
                }
                // A missing position extra falls back to row 0.
                val position = data.getIntExtra("call_record_position", 0)
                val commentRecordInfo = data.getParcelableExtra<RecordInfo>("call_record_info")
                adapter[position] = commentRecordInfo
                adapter.notifyItemChanged(position)
            }
            REQUEST_PERSON_CHARGE -> {
                if(data == null){
                    return
                }
                // A new selection replaces the old one instead of merging, and the presenter
                // receives the ids in selection order.
                memberList.clear()
                memberList.addAll(data.getParcelableArrayListExtra("users"))
                presenter.addUserIds(ArrayList<String>().apply { memberList.forEach { add(it.id) } })
            }
        }
    }

    // The member selection is shared between the picker launch and its result handling.
    private val memberList = ArrayList<MemberBean>()

    companion object{
        // Distinct request codes let onActivityResult tell the results apart. REQUEST_REPLY is
        // also passed to each nested ReplyOrCommentAdapter, and its result is handled the same way
        // as REQUEST_COMMENT.
        private const val REQUEST_PERSON_CHARGE = 35075
        fun newIntent(context: Context) = Intent(context, FollowUpRecordActivity::class.java)
        const val REQUEST_REPLY = 35073
        const val REQUEST_COMMENT = 35072
        const val REQUEST_SEARCH = 35074
    }
}
