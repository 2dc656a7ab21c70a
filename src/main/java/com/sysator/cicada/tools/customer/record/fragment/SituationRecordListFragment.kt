/*
 * Shows a customer's follow-up records in a RecyclerView. Each row shows the author's avatar and
 * the record details, plus a nested, non-scrolling list of comments and replies. The presenter
 * pushes data through refreshDatas, changePositionData and responseDeleteComment, which either
 * replace the whole list or swap one row and redraw just that row. The record adapter sits inside
 * a StatusWrapper, which starts on a blank Space placeholder (status -3) and switches to an
 * empty-message view (status -2) when a refresh leaves no records. Deleting a comment flows from
 * the nested adapter's callback to a bottom popup and then to the presenter.
 */
package com.sysator.cicada.tools.customer.record.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseActivity
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.RecordInfo
import com.sysator.cicada.tools.customer.comment.CommentOrReplyActivity
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

class SituationRecordListFragment : PresenterFragment<SituationRecordListContract.Presenter>(), SituationRecordListContract.View, ReplyOrCommentAdapter.CallBackDeleteOperation {

    override fun getLayoutId(): Int = R.layout.fragment_situation_record_list

    override fun createPresenter(): SituationRecordListContract.Presenter = SituationRecordListPresenter(this, SituationRecordListModule())

    /**
     * The list is emptied and refilled, never appended to, by refreshDatas and changeContactInfos.
     */
    private val contactInfos: ArrayList<ContactsInfoBean> by lazy { arrayListOf<ContactsInfoBean>() }
    /**
     * 记录列表适配器
     */
    private val adapter by lazy {
        object : AutoRefreshAdapter<CacheViewHolder, RecordInfo>() {
            //设置布局
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val view = LayoutInflater.from(context).inflate(R.layout.situatin_record_item, parent, false)
                val cacheViewHolder = CacheViewHolder(view)
                cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCommentOrReply).setText("")
                // The icon is the same for every row, so it is set once per created holder rather
                // than on each bind.
                cacheViewHolder.containerView.findViewById<IconFontTextView>(R.id.iftCommentOrReply).setIcon(0, 22, R.string.icon_feedback)
                return cacheViewHolder
            }

            //数据装配
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                val item = get(position)
                // The bottom spacer shows only on the last row, and only when there are fewer than
                // 20 rows: with 5 rows, position 4 gets it; with 20 rows, none do. Every branch
                // sets the visibility because recycled holders keep the state from their previous
                // bind.
                if (position == itemCount - 1) {
                    // 如果是最后一个
                    if (itemCount >= 20) {
                        holder.containerView.findViewById<View>(R.id.viewBottomSpace).visibility = View.GONE
                    } else {
                        holder.containerView.findViewById<View>(R.id.viewBottomSpace).visibility = View.VISIBLE
                    }
                } else {
                    // 不是最后一个
                    holder.containerView.findViewById<View>(R.id.viewBottomSpace).visibility = View.GONE
                }
                holder.containerView.findViewById<IconFontTextView>(R.id.iftImage).loadAvatar(item.userInfo ?: MemberBean())
                holder.containerView.findViewById<TextView>(R.id.txtRecordName).text = "#记录行为(" + item.recordWayName + ")"
                holder.containerView.findViewById<TextView>(R.id.txtRecordTime).text = item.timeTransformation(item.createTime)
                holder.containerView.findViewById<TextView>(R.id.txtRecordContext).text = item.content
                holder.containerView.findViewById<TextView>(R.id.txtContact).text = "联系人: " + item.contactName + "(" + item.contactPhone + ")"
                holder.containerView.findViewById<TextView>(R.id.txtNextFollowUpTime).text = "下次跟进时间: " + item.timeTransformation(item.recordNextTime)
                // The click handler captures the position and item as bound now and passes the
                // record id, contact name and row position on to the comment screen.
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCommentOrReply).singleClick {
                    // 点击跳转到评论页面
                    (context as BaseActivity).startActivityWithTransition(CommentOrReplyActivity.newInstance(context!!, "0", item.id, item.contactName, 1, position)
                            , REQUEST_COMMENT)
                }
                val recyclerView = holder.containerView.findViewById<RecyclerView>(R.id.rvCommentReply)
                if (item.messageInfos.size > 0) {
                    recyclerView.visibility = View.VISIBLE
                    // Vertical scrolling is turned off so the nested list lays out all its items
                    // and leaves scrolling to the outer list.
                    recyclerView.layoutManager = object : LinearLayoutManager(recyclerView.context) {
                        override fun canScrollVertically(): Boolean {
                            return false
                        }
                    }
                    // A new nested adapter is made on every bind. It carries the record id,
                    // REQUEST_REPLY and the row position, and uses this fragment as its delete
                    // callback.
                    recyclerView.adapter = ReplyOrCommentAdapter(recyclerView.context, item.id, REQUEST_REPLY, position, this@SituationRecordListFragment)
                    // 逐层拆开包装适配器，找到评论适配器
                    var wrapped = recyclerView.adapter
                    if (wrapped != null) {
                        // Unwraps any AbsAdapterWrapper layers until the comment adapter is
                        // reached. If the chain ends on some other adapter, the line below throws.
                        while (wrapped is AbsAdapterWrapper<*> && wrapped !is ReplyOrCommentAdapter) {
                            wrapped = wrapped.wrappedAdapter
                        }
                        val replyAdapter = wrapped as? ReplyOrCommentAdapter
                                ?: throw IllegalStateException("there are less than 1 ${ReplyOrCommentAdapter::class} instance")
                        replyAdapter.refresh(item.sortMessageInfos, null)
                    }
                } else {
                    recyclerView.visibility = View.GONE
                }
                // The divider is hidden on the last row only, e.g. with 3 rows, position 2 has
                // position + 1 = 3 >= 3.
                holder.containerView.findViewById<View>(R.id.viewBottom).visibility = if (position + 1 >= itemCount) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * 状态包装器（根据状态动态切换布局）
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        // Because of requireView, this lazy value must first be read after the fragment's view
        // exists; initView is where that happens.
        StatusWrapper<CacheViewHolder>().apply {
            this.setClient(adapter)
            // 空页面
            val emptyFirstHolder = GlobeStatusViewHolder.globalEmptyNotInCentreHolder(requireView().findViewById(R.id.recyclerView))
            emptyFirstHolder.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_record)
            emptyFirstHolder.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无跟进记录，快去创建吧~"
            // Status -2 is the empty-message view that refreshDatas switches to.
            addStatusView(-2, emptyFirstHolder)
            //默认占位空页面
            addStatusView(-3, CacheViewHolder(Space(context)))
            // 默认状态为占位空页面
            currentStatus = -3
        }
    }

    override fun initView() {
        //当前页面的总布局
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = statusWrapper
        }
    }

    /**
     * The comment id and the record's row position are passed through untouched, and the presenter
     * is called only when "删除" is chosen.
     */
    override fun callBackDelete(id: String, groupPosition: Int) {
        // 展示操作弹框
        BottomActionPopupWindow(context!!).apply {
            this.cancel = "取消"
            this.items.clear()
            this.items.add("删除")
            this.color = R.color.color07142e
            this.setItemCheckedListener {
                // 进行删除
                presenter.onDeleteComment(groupPosition, id)
            }
            this.show(requireView().findViewById(R.id.recyclerView))
        }
    }

    /**
     * 刷新数据
     */
    fun refreshDatas(recordInfos: ArrayList<RecordInfo>, contactInfos: ArrayList<ContactsInfoBean>) {
        // The list is replaced first, so the emptiness check below tests the new data; the status
        // is set to -2 only when that check is true.
        adapter.refresh(recordInfos, null)
        statusWrapper.setCurrentStatusIf(-2) {
            adapter.isEmpty()
        }
        this.contactInfos.clear()
        this.contactInfos.addAll(contactInfos)
    }

    /**
     * 改变某一条数据的值
     */
    fun changePositionData(recordInfo: RecordInfo, position: Int) {
        // Only this row is rebound, so the position must already exist in the adapter.
        adapter.set(position, recordInfo)
        adapter.notifyItemChanged(position)
    }

    /**
     * 删除评论的after
     */
    override fun responseDeleteComment(positionComment: Int, recordInfo: RecordInfo) {
        // The whole record row is replaced with the record returned after deletion, so its nested
        // comment list is rebuilt when the row rebinds.
        adapter.set(positionComment, recordInfo)
        adapter.notifyItemChanged(positionComment)
    }

    fun changeContactInfos(contactInfos: ArrayList<ContactsInfoBean>) {
        this.contactInfos.clear()
        this.contactInfos.addAll(contactInfos)
    }

    companion object {
        /**
         * The argument bundle is empty; the fragment gets its data later through refreshDatas.
         */
        fun newInstance(): SituationRecordListFragment {
            val args = Bundle()
            val fragment = SituationRecordListFragment()
            fragment.arguments = args
            return fragment
        }

        // 回复消息
        const val REQUEST_REPLY = 2449
        // 评论消息
        const val REQUEST_COMMENT = 2448
    }

}
