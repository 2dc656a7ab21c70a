/*
 * Shows a paged list of case sources, with a banner of newest signed cases as a list header,
 * pull-to-refresh and load-more, a filter dialog and a link to the user's own cases. refresh
 * resets the query to page one and asks the presenter for both the list and the signed records.
 * The presenter answers through setCaseSourceList and setSignedRecord. The RecyclerView adapters
 * are nested: statusWrapper wraps headerAndFooterWrapper, which wraps caseSourceAdapter. All of
 * them are lazy and call requireView, so none may be touched before the fragment's view exists.
 */
package com.sysator.cicada.case_

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.HeaderAndFooterWrapper
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceQueryVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.dialog.CaseSourceContract
import com.sysator.cicada.dialog.CaseSourceFilterDialog
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.center.TaskFilterDialog
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout
import com.youth.banner.Banner

import org.simple.eventbus.Subscriber

class CaseSourceFrag : PresenterFragment<CaseSourceContract.Presenter>(), CaseSourceContract.View, RefreshAgent,
    View.OnClickListener {
    private val caseSourceAdapter by lazy { CaseSourceAdapter() }

    private val bannerSignedAdapter by lazy { BannerSignedAdapter() }

    /**
     * Outermost adapter. Its first access must happen after the view is created, because it looks
     * up the RecyclerView; initView does this when it assigns the adapter. It registers an empty
     * view under code -2 and a network-error view under -5, then starts in status -1, which
     * matches neither registered code.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(headerAndFooterWrapper)

            val rv = requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
            //空的情况
            GlobeStatusViewHolder.globalEmptyHolder(rv).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty)
                    .setIcon(0, 70, R.string.icon_no_data)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                // Code -2 is the status that setCaseSourceList switches to when the list has no
                // rows.
                addStatusView(-2, this)
            }
            //网络错误的情况
            GlobeStatusViewHolder.globalSingleActionHolder2(rv).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus)
                    .setIcon(0, 72, R.string.icon_network_error)
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = "网络错误，点击按钮重试"
                containerView.findViewById<Button>(R.id.txtAction).apply {
                    text = "重试"
                    // Retry reruns the fragment's refresh, so both requests restart from page one.
                    singleClick {
                        this@CaseSourceFrag.refresh()
                    }
                }
                addStatusView(-5, this)
            }
            setCurrentStatus(-1)
        }
    }

    /**
     * Middle adapter. It holds the banner header under key 1, the same key that setSignedRecord
     * checks before adding the header again.
     */
    private val headerAndFooterWrapper: HeaderAndFooterWrapper<CacheViewHolder> by lazy {
        HeaderAndFooterWrapper<CacheViewHolder>().apply {
            setClient(caseSourceAdapter)
            addHeader(1, headerViewHolder)
        }
    }

    /**
     * The header is inflated against the RecyclerView with attachToRoot false, so it gets the
     * parent's layout params while the adapter does the attaching. Its banner is bound to
     * bannerSignedAdapter once, here.
     */
    private val headerViewHolder: CacheViewHolder by lazy {
        CacheViewHolder(
            layoutInflater.inflate(
                R.layout.header_case_resource_banner,
                requireView().findViewById(R.id.mRecyclerView),
                false
            )
        ).apply {
            containerView.findViewById<Banner<NewestSignatureCaseVO, BannerSignedAdapter>>(R.id.mVerBanner).setAdapter(bannerSignedAdapter)
        }
    }

    /**
     * Query state shared by refresh, load-more and the filter listener; current is the page number
     * sent to the presenter.
     */
    var caseSourceQueryVO = CaseSourceQueryVO()

    override fun getLayoutId(): Int = R.layout.fragment_case_resource

    /**
     * Built on the first filter click and reused afterwards, so the dialog's state carries over
     * between openings.
     */
    private var caseSourceDialog: CaseSourceFilterDialog? = null

    /**
     * 初始化EventBus
     *
     * @param savedInstanceState Bundle?
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering in onCreate and unregistering in onDestroy keeps onRefreshCaseSource
        // subscribed across view recreation.
        CicadaEventBus.register(this)
    }

    /**
     * 反注册EventBus
     */
    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).run {
            layoutManager = LinearLayoutManager(requireContext())
            // Assigning statusWrapper here triggers the lazy chain that builds the header wrapper,
            // the list adapter and the banner header.
            adapter = statusWrapper
        }

        requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).run {
            setOnLoadingListener(object : OnPullListener {
                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    this@CaseSourceFrag.refresh()
                }

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    // The page number goes up before the request. After page 1 has loaded, pulling
                    // up asks for page 2, and setCaseSourceList appends that reply because its
                    // current is not 1.
                    caseSourceQueryVO.current += 1
                    presenter.getCaseSourceList(caseSourceQueryVO)
                }
            })
        }

        //开始刷新页面
        this.refresh(true)
    }

    override fun createPresenter(): CaseSourceContract.Presenter {
        return CaseResourcePresenter(this, CaseSourceModule())
    }

    /**
     * 刷新界面
     */
    override fun refresh(isShowLoading: Boolean) {
        // Resetting to page 1 makes the reply replace the list instead of appending to it.
        caseSourceQueryVO.current = 1
        presenter.getCaseSourceList(caseSourceQueryVO)
        presenter.getSignedRecord()
    }

    override fun setCaseSourceList(page: PageResponse<CaseSourceVO>) {
        // Load-more is re-enabled on every reply and turned off once the adapter holds total rows.
        // For example, with total 25 and pages of 10, 10 and 5, it turns off after the third page.
        requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).setPullLoadEnable(true)
        if (page.current == 1) {
            caseSourceAdapter.refresh(page.records ?: arrayListOf(), null)
        } else {
            caseSourceAdapter.addAll(page.records ?: arrayListOf())
        }
        if (page.total == caseSourceAdapter.size()) {
            requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).setPullLoadEnable(false)
        }
        // Shows the empty view only when no rows are left after this reply.
        statusWrapper.setCurrentStatusIf(-2) { caseSourceAdapter.size() == 0 }
    }

    override fun setSignedRecord(record: List<NewestSignatureCaseVO>) {
        // With no records, every header is removed. Otherwise the banner is added back under key 1
        // if it was removed earlier. The header container is also hidden or shown to match.
        if (record.isEmpty()) {
            headerAndFooterWrapper.clearHeaders()
        } else if (!headerAndFooterWrapper.isHeader(1)) {
            headerAndFooterWrapper.addHeader(1, headerViewHolder)
        }
        bannerSignedAdapter.updateData(record)
        headerViewHolder.containerView.findViewById<ConstraintLayout>(R.id.mClHeader).visibility =
            if (record.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun setCaseApplyRecord(recordVO: CaseApplyRecordVO) {
    }

    override fun setCaseSourceDetail(detailVO: CaseSourceDetailVO) {
    }

    override fun setFeedbackRecord(record: List<FeedbackRecordVO>) {
    }

    override fun setMyCaseSourceList(page: PageResponse<MyCaseSourceVO>) {
    }

    override fun setUserCaseSourceCount(list: List<UserCaseSourceCountVO>) {
    }

    override fun addFeedbackSuccess() {
    }

    /**
     * 准备好筛选项数据
     */
    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {
        // A single top label, paired with the filter groups the presenter returns.
        val topArray = arrayListOf("业务范围")
        caseSourceDialog?.setupFilterData(filterItem, topArray)
    }

    override fun updateData() {
    }

    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        // Ends the refresh or load-more animation whenever loading stops, whether the request
        // succeeded or failed.
        if (!show) {
            requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).onLoadFinished()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvFilter, R.id.iftActionFirst -> {
                if (caseSourceDialog == null) {
                    caseSourceDialog = CaseSourceFilterDialog.newInstance().apply {
                        // Copies the selected business scopes and the codes of the chosen
                        // provinces and cities into the query, then reloads from page one.
                        setListener { businessScopeList, provinceList, cityList ->
                            caseSourceQueryVO.businessScope = businessScopeList
                            caseSourceQueryVO.provinceCode = provinceList.map {
                                it.code
                            }
                            caseSourceQueryVO.cityCode = cityList.map {
                                it.code
                            }
                            refresh(isShowLoading = false)
                        }
                    }
                }
                caseSourceDialog?.show(childFragmentManager, TaskFilterDialog::class.java.simpleName)
                // Commits the dialog's transaction right away, so the dialog is attached before
                // the presenter's filter items reach it through onFilterLoaded.
                childFragmentManager.executePendingTransactions()

                presenter.loadFilterItem(null)
            }
            R.id.mTvMyCase, R.id.iftActionSecond -> {
                // Both the text button and its icon open the user's own case list.
                startActivity(Intent(context, MyCaseSourceAct::class.java))
            }
        }
    }

    /**
     * The event payload is ignored; any post with this tag reloads from page one.
     */
    @Subscriber(tag = "refreshCaseSource")
    fun onRefreshCaseSource(value: String) {
        refresh(false)
    }

    override fun onStart() {
        super.onStart()
        // onStart and onResume both start the banner and onPause stops it, so it only scrolls
        // while the fragment is visible.
        headerViewHolder?.containerView?.findViewById<Banner<*, *>>(R.id.mVerBanner)?.start()
    }

    override fun onResume() {
        super.onResume()
        headerViewHolder?.containerView?.findViewById<Banner<*, *>>(R.id.mVerBanner)?.start()
    }

    override fun onPause() {
        super.onPause()
        headerViewHolder?.containerView?.findViewById<Banner<*, *>>(R.id.mVerBanner)?.stop()
    }
}
