/*
 * Hosts a tabbed list of the user's own case sources, with one MyCaseSourceFrag page per apply
 * status in tabs and a count shown beside each tab title. initView builds the pages and tabs, then
 * styles every tab through selectedTab before it attaches the selection listener.
 * getUserCaseSourceCount runs on every onResume and on refreshCount. Its answer arrives in
 * setUserCaseSourceCount, which writes the totals into the tab custom views. Of the contract View
 * callbacks, only the count callback changes this screen.
 */
package com.sysator.cicada.case_

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CaseApplyRecordVO
import com.sysator.cicada.bean.CaseSourceDetailVO
import com.sysator.cicada.bean.CaseSourceVO
import com.sysator.cicada.bean.FeedbackRecordVO
import com.sysator.cicada.bean.MyCaseSourceVO
import com.sysator.cicada.bean.NewestSignatureCaseVO
import com.sysator.cicada.bean.PageResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.UserCaseSourceCountVO
import com.sysator.cicada.cooperate.activity.projectdetail.TabVpAdapter
import com.sysator.cicada.dialog.CaseSourceContract
import kotlinx.android.synthetic.main.act_my_case_resource.*

class MyCaseSourceAct : PresenterActivity<CaseSourceContract.Presenter>(), CaseSourceContract.View {

    // Tab title paired with the apply status it filters by; null means all
    private val tabs =
        arrayListOf<Pair<String, Int?>>(
            "全部" to null,
            "已申请" to 1,
            "已通过" to 2,
            "已联系" to 3,
            "签约核对" to 4,
            "已签约" to 5,
            "结案审核" to 6,
            "已结案" to 7,
            "已取消" to -1,
        )
    // Filled in initView in the same order as tabs, so a page index and a tab index refer to the
    // same status.
    private val fragments by lazy { mutableListOf<MyCaseSourceFrag>() }
    // The presenter gets this activity as its view and a new CaseSourceModule for network access.
    override fun createPresenter(): CaseSourceContract.Presenter = CaseResourcePresenter(this, CaseSourceModule())

    override fun getContentViewLayoutId(): Int = R.layout.act_my_case_resource
    override fun initView() {

        iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow))
        iftActionLeft.setOnClickListener {
            onBackPressed()
        }
        iftTitle.text = "我的案源"

        tabs.forEach {
            // Each page receives its tab's status, which is null for the first tab.
            fragments.add(MyCaseSourceFrag.newInstance(it.second))
        }
        mViewPager.adapter = TabVpAdapter(
            this,
            tabs.map { it.first }.toMutableList(),
            fragments,
            supportFragmentManager
        )
        // The limit equals the tab count (nine), so once a page is created it stays alive and
        // switching tabs does not rebuild it.
        mViewPager.offscreenPageLimit = tabs.size
        mTabLayout.setupWithViewPager(mViewPager)

        // setupWithViewPager creates the tabs before the listener is attached, so the first
        // styling pass runs here by hand. It marks tab 0 as selected and creates every custom view
        // that the count update later writes into.
        for (index in tabs.indices) {
            selectedTab(mTabLayout.getTabAt(index), index == 0)
        }

        mTabLayout.addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {

                override fun onTabReselected(tab: TabLayout.Tab?) {
                    //无处理
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    selectedTab(tab, false)
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    selectedTab(tab, true)
                }
            }
        )
    }


    // Inflates tab_case_resource_layout into the tab on first use and reuses it afterwards, then
    // sets the title from tabs by position and picks the highlight or assist colours. The tab
    // passed in must be non-null.
    private fun selectedTab(tab: TabLayout.Tab?, isSelect: Boolean) {
        if (tab!!.customView == null) {
            tab.setCustomView(R.layout.tab_case_resource_layout)
        }

        val tvName = tab.customView!!.findViewById<TextView>(R.id.mTvTabName)
        val tvCount = tab.customView!!.findViewById<TextView>(R.id.mTvTabCount)
        tvName.text = tabs[tab.position].first
        this.also {
            when (isSelect) {
                true -> {
                    tvName.setTextColor(ContextCompat.getColor(it, R.color.cooperate_color_fachan_blue))
                    tvCount.setTextColor(ContextCompat.getColor(it, R.color.cooperate_color_serious))
                }
                else -> {
                    tvName.setTextColor(ContextCompat.getColor(it, R.color.cooperate_color_text_assist))
                    tvCount.setTextColor(ContextCompat.getColor(it, R.color.cooperate_color_text_assist))
                }
            }
        }
    }

    override fun setUserCaseSourceCount(list: List<UserCaseSourceCountVO>) {
        tabs.forEachIndexed { index, pair ->
            val c = list.firstOrNull { it.status == (pair.second ?: 0) }
            val content = when {
                c != null && c.total > 0 -> {
                    c.total.toString()
                }
                else -> ""
            }
            val tab = mTabLayout.getTabAt(index)
            tab?.customView?.findViewById<TextView>(R.id.mTvTabCount)?.text = content
        }
    }

    override fun onResume() {
        super.onResume()
        // Counts are reloaded each time the screen returns to the foreground, so the badges are
        // fetched again on every return.
        presenter.getUserCaseSourceCount()

    }

    fun refreshCount() {
        presenter.getUserCaseSourceCount()
    }

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {
        //无处理
    }

    override fun updateData() {
        //无处理
    }

    override fun setCaseSourceList(page: PageResponse<CaseSourceVO>) {
        //无处理
    }

    override fun setFeedbackRecord(record: List<FeedbackRecordVO>) {
        //无处理
    }

    override fun setMyCaseSourceList(page: PageResponse<MyCaseSourceVO>) {
        //无处理
    }

    override fun addFeedbackSuccess() {
        //无处理
    }

    override fun setSignedRecord(record: List<NewestSignatureCaseVO>) {
        //无处理
    }

    override fun setCaseApplyRecord(recordVO: CaseApplyRecordVO) {
        //无处理
    }

    override fun setCaseSourceDetail(detailVO: CaseSourceDetailVO) {
        //无处理
    }
}
