/*
 * Home screen that shows project, customer and case-source counts, the nearest calendar reminder,
 * and a pager holding two child list fragments. HomePresenter, built in createPresenter, is asked
 * for the three counts on every resume and on each pull-to-refresh. It answers through
 * setProjectCount, setCustomerCount and setLatelyCalendarEvent, which fill the views. The tabs
 * list and the fragments list share indices: 0 is the to-do page and 1 the approval page, and the
 * tab listener, refresh handler and event subscribers all cast by those indices. Tab headers use a
 * custom view that selectedTab inflates, so the tab count setters only have a view to write into
 * after initView has run.
 */
package com.sysator.cicada.home

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.CaseSourceStatisticsVO
import com.sysator.cicada.bean.CustomerCountVO
import com.sysator.cicada.bean.LatelyCalendarEventVO
import com.sysator.cicada.bean.ProjectCountVO
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projectdetail.TabVpAdapter
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.notification.NotificationListAct
import com.sysator.cicada.tools.customer.lists.contracted.ContractedCustomersActivity
import com.sysator.cicada.tools.customer.lists.develop.DevelopCustomersActivity
import com.sysator.cicada.tools.customer.lists.highseas.HighSeasCustomerActivity
import com.sysator.cicada.tools.yuandianbigdata.RetrievalHomeActivity
import com.sysator.cicada.utils.CicadaEventBus
import kotlinx.android.synthetic.main.fragment_home.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class HomeFragment : PresenterFragment<HomePresenter>(), HomeContract.View, View.OnClickListener {

    /**
     * Built on first use, when a trial account taps the case-source entry. The positive button
     * opens the dialer with a prefilled tel URI through ACTION_DIAL, so the user still confirms
     * the call instead of it being placed directly.
     */
    private val callDialog: SimpleMessageDialog by lazy {
        SimpleMessageDialog.newInstance("温馨提示", "您还未购买精准案源服务，暂时无法查看案源，购买后即可享受案源服务。","立即联系", "稍后联系").apply {
            setOnClickListener { _, which ->
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:13800000000")
                    startActivity(intent)
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered for the whole fragment lifetime, not only while the view exists, so the
        // tagged subscriber methods at the end keep receiving events. It is paired with unregister
        // in onDestroy.
        CicadaEventBus.register(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun createPresenter(): HomePresenter {
        return HomePresenter(this, HomeModule())
    }

    /**
     * Order must match the fragments list below, because selectedTab reads each header name by tab
     * position.
     */
    private val tabs = arrayListOf("待办", "审批")

    /**
     * Lazy, so the two child fragments are created once and then shared by the adapter, the
     * refresh handler and the subscribers. The casts elsewhere rely on this order.
     */
    private val fragments: ArrayList<Fragment> by lazy {
        arrayListOf(
            HomeTODOFragment(),
            HomeApproveFragment()
        )
    }

    override fun initView() {
        mViewPager.adapter = TabVpAdapter(requireContext(), tabs.toMutableList(), fragments, childFragmentManager)
        // Keeping as many pages off screen as there are tabs (two) means neither child page is
        // torn down while the other is shown.
        mViewPager.offscreenPageLimit = tabs.size

        mTabLayout.setupWithViewPager(mViewPager)

        // Both tabs are styled before the listener is attached, and this also inflates their
        // custom views. The pager starts on page 0, so tab 0 starts highlighted and tab 1 dimmed.
        selectedTab(mTabLayout.getTabAt(0), true)
        selectedTab(mTabLayout.getTabAt(1), false)

        mTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                selectedTab(tab, false)
            }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                selectedTab(tab, true)
                // Selecting a tab also asks its page to scroll its content back to the top through
                // setChildTop.
                if (tab?.position == 0) {
                    (fragments.get(0) as HomeTODOFragment).setChildTop()
                } else if (tab?.position == 1) {
                    (fragments.get(1) as HomeApproveFragment).setChildTop()
                }
            }
        })

        singleClick(mCaseSource) {
            // Trial accounts get the contact dialog instead of the list. Other accounts open the
            // case-source home page, but only when startHomePage returns an intent, and only then
            // is "refreshCaseSource" posted on the default bus.
            if (StoredUserSources.isTrialAccount()){
                callDialog.show(childFragmentManager, "callDialog")
            }else{
                startHomePage(requireContext(), caseSource = 1, sortType = 3)?.let {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                    EventBus.getDefault().post("1", "refreshCaseSource")
                }
            }
        }

        mTvReserveName1.setOnClickListener(this)
        mTvReserveCount1.setOnClickListener(this)
        mTvIngName1.setOnClickListener(this)
        mTvIngCount1.setOnClickListener(this)
        mTvFollowName1.setOnClickListener(this)
        mTvFollowCount1.setOnClickListener(this)

        mTvReserveName2.setOnClickListener(this)
        mTvReserveCount2.setOnClickListener(this)
        mTvIngName2.setOnClickListener(this)
        mTvIngCount2.setOnClickListener(this)
        mTvFollowName2.setOnClickListener(this)
        mTvFollowCount2.setOnClickListener(this)

        mAppBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses.
                // Pull-to-refresh is therefore allowed only while the header is fully shown;
                // otherwise a downward scroll over collapsed content would start a refresh instead
                // of expanding the bar.
                refreshLayout.isEnabled = verticalOffset >= 0
            }
        })
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(loader: AbsRefreshLayout) {
                presenter.getProjectCount(false)
                presenter.getCustomerCount(false)
                presenter.getLatelyCalendarEvent(false)
                (fragments[0] as HomeTODOFragment).refresh()
                (fragments[1] as HomeApproveFragment).refresh()
                // The spinner is closed as soon as the requests are issued, without waiting for
                // the presenter callbacks. Results arrive later through the set methods below.
                refreshLayout.onLoadFinished()
            }

            override fun onLoading(loader: AbsRefreshLayout) {
            }
        })
        // Only pull-down refresh is used: onLoading is left empty and load-more is disabled.
        refreshLayout.setPullLoadEnable(false)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mIvNewCaseIcon -> {
                RetrievalHomeActivity.open(requireContext())
            }
            R.id.mIvMessage, R.id.iftActionSecond -> {
                startActivity(Intent(requireContext(), NotificationListAct::class.java))
            }
            R.id.mIvCaseSourceIcon, R.id.mTvLookModuleName1 -> {
                (activity as MainActivity)?.clickTimerButton()
            }
            // The three project rows open the same home page with sortType 2, differing only in
            // status (1, 3, or 0 with isFollow = 1). The label and the number of a row lead to the
            // same place.
            R.id.mTvReserveName1, R.id.mTvReserveCount1 -> {
                startHomePage(requireContext(), caseSource = 1, sortType = 2, status = 1)?.let {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            }
            R.id.mTvIngName1, R.id.mTvIngCount1 -> {
                startHomePage(requireContext(), caseSource = 1, sortType = 2, status = 3)?.let {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            }
            R.id.mTvFollowName1, R.id.mTvFollowCount1 -> {
                startHomePage(requireContext(), caseSource = 1, sortType = 2, status = 0, isFollow = 1)?.let {
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(it)
                }
            }
            // Each customer row opens its own list screen: development, contracted and high-seas
            // customers.
            R.id.mTvReserveName2, R.id.mTvReserveCount2 -> {
                startActivityWithTransition(DevelopCustomersActivity.newIntent(requireContext()))
            }
            R.id.mTvIngName2, R.id.mTvIngCount2 -> {
                startActivityWithTransition(ContractedCustomersActivity.newIntent(requireContext()))
            }
            R.id.mTvFollowName2, R.id.mTvFollowCount2 -> {
                startActivityWithTransition(HighSeasCustomerActivity.newIntent(requireContext()))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Counts are reloaded on every resume, so values changed in screens opened from here show
        // up on return.
        presenter.getProjectCount(false)
        presenter.getCustomerCount(false)
        presenter.getLatelyCalendarEvent(false)
    }

    private fun selectedTab(tab: TabLayout.Tab?, isSelect: Boolean) {
        // The tab must be non-null. The custom header layout is inflated only on the first call,
        // so later calls just restyle the same views.
        if (tab!!.customView == null) {
            tab.setCustomView(R.layout.tab_home_layout)
        }
        val tvTabName = tab.customView!!.findViewById<TextView>(R.id.mTvTabName)
        val tvTabCount = tab.customView!!.findViewById<TextView>(R.id.mTvTabCount)
        val vTabLine = tab.customView!!.findViewById<View>(R.id.mVTabLine)

        tvTabName.text = tabs[tab.position]
        // Selected: blue name, highlighted count, underline visible. Unselected: both texts in the
        // assist color and the underline INVISIBLE, which keeps its space so the header height
        // does not change.
        if (isSelect) {
            tvTabName.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_fachan_blue))
            tvTabCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_serious))
            vTabLine.visibility = View.VISIBLE
        } else {
            tvTabName.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_assist))
            tvTabCount.setTextColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_assist))
            vTabLine.visibility = View.INVISIBLE
        }
    }

    private fun setTextAppearance(tv: TextView, res: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAppearance(res)
        } else {
            tv.setTextAppearance(activity as Context, res)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is handed to both child fragments, whatever the request code, so each page
        // also sees codes meant for the other.
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun shakeAnim(){
        // Loads ic_bell as an animated GIF into the reminder icon; this runs each time a reminder
        // is shown.
        Glide.with(this).asGif().load(R.drawable.ic_bell).into(mIvRemind)
    }

    //设置项目总数
    override fun setProjectCount(projectCountVO: ProjectCountVO) {
        mTvReserveCount1.text = projectCountVO.preparativeProjectCount.toString()
        mTvIngCount1.text = projectCountVO.activeProjectCount.toString()
        mTvFollowCount1.text = projectCountVO.followProjectCount.toString()
    }

    //设置客户总数
    override fun setCustomerCount(countVO: CustomerCountVO) {
        mTvReserveCount2.text = countVO.developmentCount.toString()
        mTvIngCount2.text = countVO.responsibleCount.toString()
        mTvFollowCount2.text = countVO.commonCount.toString()
        //新增了客户数量
        mTvNewCount3.text = if(countVO.todayCommonCount>0) "+${countVO.todayCommonCount}" else ""
    }

    //消息提醒
    override fun setLatelyCalendarEvent(eventVO: LatelyCalendarEventVO) {
        // The reminder card is shown only when both start time and title are present. Otherwise it
        // is hidden with GONE so it takes no space.
        if(eventVO.startTime!=null && eventVO.title!=null){
            mTvRemindTime.text = eventVO.startTime.toString()
            mTvRemindContent.text =  eventVO.title
            mClRemind.visibility = View.VISIBLE
            // The click handler is set again on every call, so the card always opens the detail of
            // the most recently delivered event id.
            singleClick(mClRemind) {
                startActivityWithTransition(CalendarActivity.openTaskDetail(getActivityOrThrowable(), eventVO.id), 1000)
            }
            shakeAnim()
        }else{
            mClRemind.visibility = View.GONE
        }
    }

    fun setCaseSourceStatistics(vo: CaseSourceStatisticsVO){
        mTvCaseCount.text = vo.effectiveCaseSource.toString()
        // Same rule as the new-customer badge: 0 or less shows nothing, and 12 shows "+12".
        mTvNewsCaseCount.text = if (vo.addedCaseSource>0) "+${vo.addedCaseSource}" else ""
    }

    fun setTodoCount(count: Int?) {
        val customView = mTabLayout.getTabAt(0)?.customView
        customView?.run {
            // A null count is treated as 0, so null or 0 gives "", 42 gives "42", and 150 gives
            // "99+". Nothing happens if tab 0 has no custom view yet.
            findViewById<TextView>(R.id.mTvTabCount).text = if ((count ?: 0)>99) "99+" else if ((count ?: 0)==0) "" else count.toString()
        }
    }

    fun setApprovalCount(count: Int?) {
        val customView = mTabLayout.getTabAt(1)?.customView
        customView?.run {
            // Same capping rules, applied to the approval tab at index 1.
            findViewById<TextView>(R.id.mTvTabCount).text = if ((count ?: 0)>99) "99+" else if ((count ?: 0)==0) "" else count.toString()
        }
    }

    /**
     * The string payload is ignored; any post tagged "refreshApprove" reloads the approval page at
     * index 1.
     */
    @Subscriber(tag = "refreshApprove")
    fun onRefreshApproveEvent(value: String) {
        (fragments[1] as HomeApproveFragment).refresh()
    }

    /**
     * Likewise, any post tagged "refreshTask" reloads the to-do page at index 0.
     */
    @Subscriber(tag = "refreshTask")
    fun onRefreshTaskEvent(value: String) {
        (fragments[0] as HomeTODOFragment).refresh()
    }
}
