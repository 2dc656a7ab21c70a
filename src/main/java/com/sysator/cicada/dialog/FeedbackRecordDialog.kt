/*
 * Shows a dialog with the feedback records for one case application and lets the user add a new
 * one. The caller sets detailVO before the view is built. initView then asks the presenter for the
 * records, and they come back through setFeedbackRecord into an adapter that a status wrapper
 * wraps. A new entry is written in a child FeedbackDialog, and the only report of success is the
 * callback passed to addSuccess.
 */
package com.sysator.cicada.dialog

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.FeedbackReqVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.case_.CaseFeedbackAdapter
import com.sysator.cicada.case_.CaseResourcePresenter
import com.sysator.cicada.case_.CaseSourceModule
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.dialog_feedback_record.*

class FeedbackRecordDialog : PresenterDialogFragment(), CaseSourceContract.View {

    // Built on first use with this dialog as its view. subscribePresenter and unsubscribePresenter
    // tie its subscription to the dialog's lifecycle hooks.
    private val presenter by lazy {
        CaseResourcePresenter(this, CaseSourceModule())
    }

    // Built eagerly so setFeedbackRecord can refresh it directly. The wrapper only decides whether
    // its rows or a status view are shown.
    private val caseFeedbackAdapter = CaseFeedbackAdapter()
    // Lazy because its status holders are built from mRecyclerView, which exists only after the
    // layout is inflated. The first access is the adapter assignment in initView.
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(caseFeedbackAdapter)
            // -2: empty status
            addStatusView(
                -2,
                GlobeStatusViewHolder.globalEmptyHolder(mRecyclerView)
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                            .setIcon(0, 70, R.string.icon_no_data)
                        containerView.findViewById<TextView>(R.id.txtEmptyMessage)
                            .setText("暂无数据")
                    },
            )
            // -5: error status with a retry action
            addStatusView(
                -5, GlobeStatusViewHolder.globalSingleActionHolder2(mRecyclerView)
                    .apply {
                        containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                            .setIcon(0, 72, R.string.icon_network_error)
                        containerView.findViewById<TextView>(R.id.txtActionMessage)
                            .setText("网络错误，点击按钮重试")
                        containerView.findViewById<Button>(R.id.txtAction).setText("重试")
                        // Retry sends the same request that initView makes and does nothing while
                        // detailVO is null.
                        containerView.findViewById<Button>(R.id.txtAction).singleClick {
                            detailVO?.let {
                                presenter.getFeedbackRecord(it.applyId)
                            }
                        }
                    }
            )
            // -1: normal content
            setCurrentStatus(-1)
        }
    }

    // Must be set before initView runs. While it is null, no records are fetched, retry does
    // nothing, and new feedback is sent with a null applyId and caseId.
    var detailVO: CaseSourceDetailVO? = null
    private var block: (() -> Unit)? = null

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {
    }

    override fun initView() {
        iftClose.singleClick {
            dismissAllowingStateLoss()
        }
        mRecyclerView.layoutManager = LinearLayoutManager(activityOrThrowable)
        mRecyclerView.adapter = statusWrapper
        mTvAdd.singleClick {
            val dialog = FeedbackDialog.newInstance("跟进反馈", "请输入反馈内容", null, null)
            // The content and date from the child dialog go straight into an add request keyed by
            // the current detailVO.
            dialog.setOnSaveListener { content, date ->
                presenter.addFeedback(
                    FeedbackReqVO(
                        applyId = detailVO?.applyId,
                        caseId = detailVO?.id,
                        feedbackContent = content,
                        feedbackTime = date
                    )
                )
            }
            dialog.show(childFragmentManager, "FeedbackDialog")
        }

        detailVO?.let {
            presenter.getFeedbackRecord(it.applyId)
        }
    }

    // Keeps the callback that addFeedbackSuccess runs. A later call replaces it, and with no call
    // a successful add has no effect here.
    fun addSuccess(block: () -> Unit) {
        this.block = block
    }

    override fun setCaseSourceList(page: PageResponse<CaseSourceVO>) {
    }

    override fun setCaseSourceDetail(detailVO: CaseSourceDetailVO) {
    }

    override fun setUserCaseSourceCount(list: List<UserCaseSourceCountVO>) {
    }

    override fun setMyCaseSourceList(page: PageResponse<MyCaseSourceVO>) {
    }

    override fun setCaseApplyRecord(recordVO: CaseApplyRecordVO) {
    }

    override fun setSignedRecord(record: List<NewestSignatureCaseVO>) {
    }

    override fun setFeedbackRecord(record: List<FeedbackRecordVO>) {
        // Replaces the rows with the new list, then moves the wrapper to the -2 empty view when
        // the list is empty, so an empty response shows the empty message rather than a blank
        // list.
        caseFeedbackAdapter.refresh(record, null)
        statusWrapper.setCurrentStatusIf(-2) { record.isEmpty() }
    }

    // The list is not fetched again here, so any refresh is left to the callback from addSuccess.
    override fun addFeedbackSuccess() {
        block?.invoke()
    }

    override fun unsubscribePresenter() {
        presenter.unSubscribe()
    }

    override fun subscribePresenter() {
        presenter.subscribe()
    }

    override fun updateData() {

    }

    override fun getLayoutId() = R.layout.dialog_feedback_record
}
