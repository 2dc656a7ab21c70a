/*
 * Shows a paged list of the user's case sources, optionally filtered by a status passed in the
 * arguments. Each resume, pull-down refresh or retry resets to page 1 and asks the presenter for
 * that page, while pull-up asks for the next one. The presenter answers through
 * setMyCaseSourceList, which replaces or appends rows, turns load-more off once every record is
 * shown, and switches to the empty view when nothing is left. The pull animation ends when the
 * presenter hides its loading view, and most other contract callbacks do nothing here.
 */
package com.sysator.cicada.case_

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.dialog.CaseSourceContract
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

class MyCaseSourceFrag : PresenterFragment<CaseSourceContract.Presenter>(), CaseSourceContract.View, RefreshAgent,
    View.OnClickListener {
    /**
     * Page number of the most recent request: refresh sets it to 1 and pull-up adds 1, and it is
     * always sent together with status.
     */
    var pageNum = 1


    /**
     * Stays null when the STATUS key is absent, so "no filter" is kept apart from a stored 0,
     * which getInt would also return for a missing key.
     */
    private val status : Int? by lazy {
        arguments?.takeIf { it.containsKey(STATUS)  }?.getInt(STATUS)
    }

    internal val caseSourceAdapter by lazy {
        MyCaseSourceAdapter()
    }

    /**
     * Lazy and built with requireView, so it must first be read after the view exists, as initView
     * does when it sets the RecyclerView adapter.
     */
    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(caseSourceAdapter)
            // Status -2 is the empty-list view that setMyCaseSourceList switches to.
            this.addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.mRecyclerView)).also {
                it.containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_data)
                it.containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
            })

            // Status -5 is a network-error view whose button reloads from page 1 through the
            // fragment's refresh().
            this.addStatusView(
                -5,
                GlobeStatusViewHolder.globalSingleActionHolder2(requireView().findViewById(R.id.mRecyclerView)).also {
                    it.containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 72, R.string.icon_network_error)
                    it.containerView.findViewById<TextView>(R.id.txtActionMessage).text = "网络错误，点击按钮重试"
                    it.containerView.findViewById<Button>(R.id.txtAction).text = "重试"
                    it.containerView.findViewById<Button>(R.id.txtAction).singleClick {
                        this@MyCaseSourceFrag.refresh()
                    }
                })
            // The list starts in status -1, before any page has arrived.
            this.setCurrentStatus(-1)
        }
    }

    companion object {
        const val STATUS = "status"

        /**
         * A null status leaves the bundle empty, so the status property reads null; newInstance(3)
         * stores 3 under STATUS.
         */
        fun newInstance(status : Int?):MyCaseSourceFrag{
            val bundle = Bundle().also {
                status?.let { value ->
                    it.putInt(STATUS, value)
                }
            }

            return MyCaseSourceFrag().also {
                it.arguments = bundle
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and released in onDestroy, so the fragment stays on the bus while
        // its view is destroyed and recreated.
        CicadaEventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = statusWrapper
        }

        requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).apply {
            setOnLoadingListener(object : OnPullListener {
                // Also asks the host to reload its counts, but only when that host is a
                // MyCaseSourceAct.
                override fun onRefresh(listLoader: AbsRefreshLayout?) {
                    (requireActivity() as? MyCaseSourceAct)?.refreshCount()
                    this@MyCaseSourceFrag.refresh()
                }

                // The page number goes up before the request, so after page 1 is shown a pull-up
                // asks for page 2.
                override fun onLoading(listLoader: AbsRefreshLayout?) {
                    pageNum++
                    presenter.getMyCaseSourceList(pageNum,status)
                }
            })
        }
    }

    override fun onClick(v: View?) {}

    override fun getLayoutId(): Int {
        return R.layout.fragment_case_resource
    }

    override fun createPresenter(): CaseSourceContract.Presenter {
        return CaseResourcePresenter(this, CaseSourceModule())
    }


    override fun refresh(isShowLoading: Boolean) {
        // A refresh always reloads from the first page
        pageNum = 1
        presenter.getMyCaseSourceList(pageNum,status)
    }

    override fun setCaseSourceList(page: PageResponse<CaseSourceVO>) {

    }

    override fun setCaseSourceDetail(detailVO: CaseSourceDetailVO) {

    }

    override fun setCaseApplyRecord(recordVO: CaseApplyRecordVO) {

    }

    override fun setMyCaseSourceList(page: PageResponse<MyCaseSourceVO>) {
        // Load-more is turned back on for each page, since an earlier full result may have turned
        // it off.
        requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).setPullLoadEnable(true)
        // Page 1 replaces the rows and later pages are appended.
        if (page.current == 1) {
            caseSourceAdapter.refresh(page.records ?: arrayListOf(), null)
        } else {
            caseSourceAdapter.addAll(page.records ?: arrayListOf())
        }
        // Exact equality: with total 25, load-more stops once the adapter holds all 25 rows.
        if (page.total == caseSourceAdapter.size()) {
            requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).setPullLoadEnable(false)
        }

        // Shows the empty view only when the adapter ends up with no rows.
        statusWrapper.setCurrentStatusIf(-2) {
            caseSourceAdapter.size() == 0
        }

    }

    override fun setSignedRecord(record: List<NewestSignatureCaseVO>) {

    }

    override fun setFeedbackRecord(record: List<FeedbackRecordVO>) {

    }

    override fun showLoadingView(show: Boolean) {
        super.showLoadingView(show)
        // Hiding the loading view also ends the pull-down or pull-up animation, whatever the
        // result.
        if (!show) {
            requireView().findViewById<RefreshLayout>(R.id.mRefreshLayout).onLoadFinished()
        }
    }

    override fun updateData() {

    }

    override fun setUserCaseSourceCount(list: List<UserCaseSourceCountVO>) {

    }

    override fun onResume() {
        super.onResume()
        // Each resume reloads from page 1, which also restarts paging after the user returns to
        // this screen.
        refresh(false)
    }

    override fun addFeedbackSuccess() {

    }

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {

    }
}
