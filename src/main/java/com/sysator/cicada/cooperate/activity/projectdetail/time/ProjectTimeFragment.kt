/*
 * Shows a project's work-time entries grouped by day, above a summary of total time, entry count
 * and average time. The presenter reports results through onOverviewDataLoaded, onTimeListLoad and
 * onMoreTimeListLoad. The two list callbacks fill the flat cachedTimes list, and updateTimeList
 * then rebuilds groupedWorkTimes, which the inner adapter reads directly. statusWrapper wraps that
 * adapter so that an empty state can be shown. Tapping an entry opens its detail screen with
 * REQUEST_REFRESH, and an OK result from that screen reloads both the list and the summary.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.time

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.group.GroupedRecyclerViewAdapter
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.timer.TimerButtonFragment
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.entity.ProjectTimeListResponse
import com.sysator.cicada.cooperate.entity.ProjectTimeOverviewInfo
import com.sysator.cicada.cooperate.entity.WorkTimeInfo
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.refresh.RefreshLayout

import java.text.SimpleDateFormat
import java.util.Locale

import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailActivity

class ProjectTimeFragment: PresenterFragment<ProjectTimePresenter>(), ProjectTimeContract.View, RefreshAgent{

    /**
     * 项目基本信息
     */
    private var projectInfo: ProjectDetailInfo? = null

    /**
     * 项目id
     */
    private val projectId by lazy { arguments?.getString(PROJECT_ID) }

    /**
     * 工时适配器
     */
    private val timeAdapter by lazy { ProjectTimeAdapter(requireContext()) }

    /**
     * 根据日期分组的工时信息数据
     */
    private val groupedWorkTimes = arrayListOf<ArrayList<WorkTimeInfo>>()

    /**
     * 工时信息
     */
    private val cachedTimes = arrayListOf<WorkTimeInfo>()

    /**
     * 空视图
     */
    private val statusWrapper by lazy {
        // Built lazily on first access, which happens in initView when the wrapper becomes the
        // RecyclerView adapter; requireView means it must not be touched before the view exists.
        val wrapper = StatusWrapper<CacheViewHolder>()
        val emptyHolder = GlobeStatusViewHolder.globalEmptyHolder(requireView().findViewById(R.id.rvTimeList)).apply {
            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 108, R.string.icon_no_data)
            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂时还没有任何数据哦！"
        }
        // Status -2 is the empty-data view, and it is selected from the start until updateTimeList
        // decides again.
        wrapper.addStatusView(-2, emptyHolder)
        wrapper.setClient(timeAdapter)
        wrapper.setCurrentStatus(-2)

        wrapper
    }

    companion object {

        private const val PROJECT_ID = "project_id"
        private const val REQUEST_REFRESH = 1000

        /**
         *
         * @param projectId String 项目id
         * @return ProjectTimeFragment
         */
        fun newInstance(projectId: String): ProjectTimeFragment{
            // projectId reads this bundle lazily, so an instance created without newInstance gets
            // a null id.
            return ProjectTimeFragment().apply {
                arguments = bundleOf(PROJECT_ID to projectId)
            }
        }
    }

    override fun onTimeListLoad(t: ProjectTimeListResponse?) {

        // A first page replaces everything cached, so a pull-to-refresh drops entries loaded by
        // earlier load-more calls.
        this.cachedTimes.clear()
        t?.result?.let {
            this.cachedTimes.addAll(it)
        }

        // If every entry reported by total is now cached, load-more is turned off. For example,
        // total 12 with 12 cached disables it. A null response compares null with an Int, which is
        // never equal, so load-more stays on.
        if (t?.total == this.cachedTimes.size){
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
        }

        updateTimeList()
    }

    /**
     * Rebuilds the groups from scratch out of cachedTimes; the adapter holds no data of its own.
     */
    private fun updateTimeList(){
        groupedWorkTimes.clear()

        val timeMap = hashMapOf<String, ArrayList<WorkTimeInfo>>()
        // createTime is split on a single space into day and clock parts; an entry whose split
        // doesn't give exactly two pieces is left out of every group.
        this.cachedTimes.forEach { info ->
            info.createTime?.split(" ")?.takeIf { time -> time.size == 2 }?.get(index = 0)?.let { date ->
                if (timeMap.containsKey(date)) {
                    timeMap[date]?.add(info)
                } else {
                    timeMap[date] = arrayListOf(info)
                }
            }
        }

        val sdfOnlyDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val sdfAll = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        // Day keys are sorted ascending by their parsed date and then reversed, so the newest day
        // comes first. A key that doesn't match yyyy-MM-dd makes parse throw.
        timeMap.keys.sortedBy {
            sdfOnlyDate.parse(it)
        }.reversed().forEach {
            timeMap[it]?.run {
                // Entries within a day are also ordered newest first by their full timestamp and
                // copied into a new ArrayList to fit the group type.
                groupedWorkTimes.add(ArrayList(this.sortedBy { t ->
                    sdfAll.parse(t.createTime)
                }.reversed()))
            }
        }

        // The whole grouping may have changed shape, so the full data set is refreshed instead of
        // single items.
        timeAdapter.notifyDataSetChanged()
        // The empty status -2 is applied conditionally on the wrapped adapter reporting no items.
        statusWrapper.setCurrentStatusIf(-2){
            timeAdapter.itemCount == 0
        }
    }

    override fun showLoadingView(isLoading: Boolean) {
        super.showLoadingView(isLoading)

        // Once loading ends, the refresh layout's pull or load indicator is stopped.
        if (!isLoading){
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).onLoadFinished()
        }
    }

    /**
     * Appends the next page to the cache without checking for entries already present, then
     * regroups everything.
     */
    override fun onMoreTimeListLoad(t: ProjectTimeListResponse?) {
        t?.result?.let {
            this.cachedTimes.addAll(it)
        }

        if (t?.total == this.cachedTimes.size){
            requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(false)
        }

        updateTimeList()
    }

    override fun refresh(showLoading: Boolean) {
        presenter.loadTimeOverview(projectId)
        presenter.loadProjectTimeList(projectId)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_coop_project_time
    }

    /**
     * The adapter is attached first, so the lazy statusWrapper is built only after the view
     * exists; the initial loads run last, once the listeners are in place.
     */
    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rvTimeList).run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = statusWrapper
        }

        // The timer button is tagged with its class's simple name so that onActivityResult and
        // setupProjectInfo can find it again. Its refresh callback reloads the summary and the
        // first page.
        childFragmentManager.beginTransaction().replace(R.id.flTimerBtn,
                TimerButtonFragment.newInstance(true).apply {
                    refreshCallBack = {
                        this@ProjectTimeFragment.presenter.loadTimeOverview(projectId)
                        this@ProjectTimeFragment.presenter.loadProjectTimeList(projectId)
                    }
                },
                TimerButtonFragment::class.java.simpleName).commitAllowingStateLoss()

        requireView().findViewById<RefreshLayout>(R.id.refreshLayout)
            .setOnLoadingListener(object: OnPullListener{
                override fun onRefresh(listLoader: AbsRefreshLayout) {
                    // Pull-load is re-enabled because an earlier complete list may have turned it
                    // off.
                    requireView().findViewById<RefreshLayout>(R.id.refreshLayout).setPullLoadEnable(true)
                    presenter.loadProjectTimeList(projectId)
                }

                override fun onLoading(listLoader: AbsRefreshLayout) {
                    // Asks the presenter for the next page, which comes back through
                    // onMoreTimeListLoad.
                    presenter.loadMoreTimeList(projectId)
                }

            })

        presenter.loadTimeOverview(projectId)
        presenter.loadProjectTimeList(projectId)
    }

    override fun createPresenter(): ProjectTimePresenter = ProjectTimePresenter(this, ProjectTimeModule())

    override fun onOverviewDataLoaded(t: ProjectTimeOverviewInfo?) {
        t?.let {
            // Missing time values fall back to "0" before secondToHM formats them, while
            // totalCount is shown as given.
            requireView().findViewById<TextView>(R.id.tvTimeValue).text = TimeTransformationUtils.secondToHM((it.totalTime?:"0"))
            requireView().findViewById<TextView>(R.id.tvTotalCountValue).text = it.totalCount
            requireView().findViewById<TextView>(R.id.tvAverageTimeValue).text = (TimeTransformationUtils.secondToHM(it.averageTime?:"0"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 is forwarded to the timer button child, and REQUEST_REFRESH with OK comes
        // back from the detail screen and triggers a reload. Any other request, or a non-OK
        // result, is ignored here.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK){
            childFragmentManager.findFragmentByTag(TimerButtonFragment::class.java.simpleName)?.let {
                if (it is TimerButtonFragment){
                    it.onActivityResult(requestCode, resultCode, data)
                }
            }
        }else if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK){
            presenter.loadProjectTimeList(projectId)
            presenter.loadTimeOverview(projectId)
        }
    }

    /**
     * Keeps the info for the detail intents and hands it to the timer button if that child is
     * already attached; null info is stored but not passed on.
     */
    fun setupProjectInfo(projectInfo: ProjectDetailInfo?){
        this.projectInfo = projectInfo

        childFragmentManager.findFragmentByTag(TimerButtonFragment::class.java.simpleName)?.let {
            if (it is TimerButtonFragment){
                this@ProjectTimeFragment.projectInfo?.let { info ->
                    it.resetProjectInfo(info)
                }
            }
        }
    }

    /**
     * As an inner class it reads groupedWorkTimes from the fragment, with one header per day group
     * and no footers.
     */
    inner class ProjectTimeAdapter(context: Context): GroupedRecyclerViewAdapter(context){

        override fun getGroupCount(): Int = groupedWorkTimes.size

        @SuppressLint("SetTextI18n")
        override fun onBindHeaderViewHolder(cacheViewHolder: CacheViewHolder?, groupPosition: Int) {
            // The header text uses the same day-part split as the grouping, taken from the group's
            // first entry, so it matches the group's key.
            val time = groupedWorkTimes[groupPosition].firstOrNull()?.createTime?.split(" ")?.takeIf {
                t -> t.size == 2
            }?.get(index = 0)

            cacheViewHolder?.containerView?.findViewById<TextView>(R.id.tvDate)?.apply {
                text = time
                // Only the first header has no top gap; each later one gets 32dp of top padding to
                // separate the days.
                if (groupPosition == 0){
                    setPadding(0, 0, 0, 0)
                }else{
                    setPadding(0, WindowUtils.dip2Px(32f), 0, 0)
                }
            }

        }

        override fun getChildrenCount(groupPosition: Int): Int = groupedWorkTimes[groupPosition].size

        override fun hasHeader(groupPosition: Int): Boolean = true

        override fun hasFooter(groupPosition: Int): Boolean = false

        override fun onBindFooterViewHolder(cacheViewHolder: CacheViewHolder?, groupPosition: Int) {
            //nothing
        }

        override fun onBindChildViewHolder(cacheViewHolder: CacheViewHolder?, groupPosition: Int, childPosition: Int) {
            val item = groupedWorkTimes[groupPosition][childPosition]
            cacheViewHolder?.containerView?.apply {
                // workTime is turned into a string for secondToHM, and a null value shows as "0".
                findViewById<TextView>(R.id.tvTime).text = TimeTransformationUtils.secondToHM(item.workTime?.toString()
                    ?: "0")
                item.member?.let {
                    findViewById<IconFontTextView>(R.id.iftAvatar).loadAvatar(it)
                }
                findViewById<TextView>(R.id.tvUserName).text = item.member?.username
                findViewById<TextView>(R.id.tvTimeType).text = item.category

                // canEdit starts true and becomes false only when the host is
                // ProjectDetailActivity, the entry belongs to another member, the current user is
                // among primaryLawyers, and the user is neither isSupper nor isTimingAdmin. For
                // example, a primary lawyer without either role opening a colleague's entry gets
                // canEdit false.
                cacheViewHolder.itemView.singleClick {
                    var canEdit = true
                    with(this@ProjectTimeFragment.activity){
                        if (this is ProjectDetailActivity){
                            val coop = this.projectDetail?.primaryLawyers
                            if (SessionProvider.get().userId != item.member?.id){
                                if ((coop?.any {
                                        it.userId == SessionProvider.get().userId
                                    } == true) && !SessionProvider.get().isSupper() && !SessionProvider.get().isTimingAdmin()){
                                    //成员身份
                                    canEdit = false
                                }
                            }
                        }
                    }

                    // An entry without an id does not open. The detail screen's result returns to
                    // onActivityResult under REQUEST_REFRESH.
                    item.id?.let { id ->
                        startActivityWithTransition(intent = TimeDetailActivity.buildIntent(context = it.context,
                            timeId = id, fromProject = true, projectInfo = projectInfo, canEdit = canEdit), requestCode = REQUEST_REFRESH)
                    }
                }
            }
        }

        override fun getHeaderLayout(viewType: Int): Int = R.layout.item_project_time_head

        override fun onViewHolderCreated(holder: CacheViewHolder?, viewType: Int) {
            //nothing
        }

        override fun getChildLayout(viewType: Int): Int = R.layout.item_project_time_child

        /**
         * Returns -1 as the footer layout because hasFooter is false for every group.
         */
        override fun getFooterLayout(viewType: Int): Int = -1

    }
}
