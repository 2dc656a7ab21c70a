/*
 * Hosts four child list screens under a tab bar and shows one at a time by hiding and showing them
 * in the child fragment manager. initView builds the tabs, adds every child hidden in one
 * synchronous commit, and then links tab selection to showFragment. The fragment also runs a
 * two-step guide for creating a project. clickProjectBtn starts the first ProjectGuideActivity
 * step, and onActivityResult then loads business categories into a bottom sheet and launches the
 * project creation screen with request code 1. Clicks other than search go to the selected child,
 * and permission changes reach every added child.
 */
package com.sysator.cicada.lawcase.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.BaseFragment
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.BusinessCategory
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.lawcase.create.synthesize.CreateLitigationSpecialCounselorProjectActivity
import com.sysator.cicada.lawcase.group.list.GroupListFragment
import com.sysator.cicada.lawcase.list.search.SearchActivity
import com.sysator.cicada.newfunction.main.ProjectGuideActivity
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import io.reactivex.disposables.CompositeDisposable
import androidx.recyclerview.widget.RecyclerView

/**
 * 作用：项目列表TAB Fragment
 */
class TabsFragment : BaseFragment(), View.OnClickListener {

    /**
     * This is the sheet most recently shown by showCreateProjectBottomSheet. It is kept so the
     * second guide step can dismiss it.
     */
    private var bottomPop: BottomActionPopupWindow? = null
    /**
     * This is the category list cached from the last sheet. The second guide step reads its first
     * entry without fetching again.
     */
    private var businessCategoryList: List<BusinessCategory>? = null

    companion object {
        /**
         * These are the request codes for the two guide steps. They are kept apart from code 1,
         * which onActivityResult uses for the creation screen's result.
         */
        private const val REQUEST_FIRST_STEP = 257
        private const val REQUEST_SECOND_STEP = 258
        /**
         * newInstance always stores a mode, so the fallback of 1 in fragments applies only when
         * the fragment is built without this method.
         */
        fun newInstance(mode: Int = 2): TabsFragment {
            val fragment = TabsFragment()
            val args = Bundle()
            args.putInt("mode", mode)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The index order here must match the tab titles in initView, because tab.position and
     * selectedTabPosition index this list directly. setPermissionChanged also relies on index 2
     * being the GroupListFragment.
     */
    private val fragments by lazy {
        val mode = arguments?.getInt(
            "mode",
            1
        ) ?: 1
        arrayListOf<Fragment>(
            ProjectListFragment.newInstance(mode, 1),
            ProjectListFragment.newInstance(mode, 2),
            GroupListFragment.newInstance(
                mode,
                activity is SearchActivity
            ),
            ProjectListFragment.newInstance(mode, 3)
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_tabs

    /**
     * The disposable is created on first use by showCreateActionSheet and cleared in onDestroy.
     */
    private val disposable by lazy { CompositeDisposable() }

    @SuppressLint("CommitTransaction")
    override fun initView() {
        val mTabs = arrayListOf("全部", "关注", "分组", "合作")

        // The tabs are built first and added afterwards. addTab's flag is true only while tabCount
        // is 0, so only "全部" starts out selected.
        mTabs.map {
            requireView().findViewById<TabLayout>(
                R.id.tabLayout
            ).newTab().apply {
                text = it
            }
        }.forEach {
            requireView().findViewById<TabLayout>(
                R.id.tabLayout
            ).addTab(
                it,
                requireView().findViewById<TabLayout>(
                    R.id.tabLayout
                ).tabCount == 0
            )
        }
        // All four children go into a single transaction, each hidden and tagged with its tab
        // title. commitNow adds them before the listener and showFragment act on them.
        val transaction = childFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            val tab = requireView().findViewById<TabLayout>(
                R.id.tabLayout
            ).getTabAt(index)
            transaction.add(
                R.id.fragment_container,
                fragment,
                tab?.text.toString()
            ).hide(fragment)
        }
        transaction.commitNowAllowingStateLoss()
        requireView().findViewById<TabLayout>(
            R.id.tabLayout
        ).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            // Changing the tab fires onTabUnselected for the old tab and onTabSelected for the new
            // one. Each call commits its own hide or show transaction.
            override fun onTabSelected(tab: TabLayout.Tab) {
                showFragment(tab, true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                showFragment(tab, false)
            }

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Tab 0 was already selected by addTab before the listener existed, so the explicit
        // showFragment call is what makes the first child visible.
        requireView().findViewById<TabLayout>(
            R.id.tabLayout
        ).getTabAt(0)?.apply {
            select()
            showFragment(this, true)
        }
    }

    @SuppressLint("CommitTransaction")
    fun showFragment(tab: TabLayout.Tab, show: Boolean) {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = fragments[tab.position]
        if (show) {
            transaction.show(fragment)
        } else {
            transaction.hide(fragment)
        }
        transaction.commitAllowingStateLoss()
    }

    @SuppressLint("CommitTransaction")
    fun showFragment(position: Int) {
        val transaction = childFragmentManager.beginTransaction()
        fragments.forEachIndexed { index, fragment ->
            if (position == index) {
                transaction.show(fragment)
            } else {
                transaction.hide(fragment)
            }
        }
        transaction.commit()
        if (position == 0) {
            val fragment = fragments[position]
            if (fragment is ProjectListFragment) {
                fragment.onRefresh()
            }
        }
    }

    /**
     * 点击新建项目后 展示高亮信息
     */
    fun clickProjectBtn() {
        (fragments[0] as ProjectListFragment).apply {
            // The first child's guidance status reports through this callback, and only a value of
            // 0 opens the first guide step.
            getGuidanceStatus().guidanceAction = {
                if (0 == it) {
                    initGuideBg(true)
                }
            }
        }
    }

    /**
     * Both steps open the same guide activity with a different layout and final argument. Their
     * results return to onActivityResult under the two request codes.
     */
    private fun initGuideBg(isFirstStep: Boolean) {
        if (isFirstStep) {
            val intent = ProjectGuideActivity
                .newIntent(activity!!, 0, 0, R.layout.dialog_project_btn_first, null)
            startActivityWithTransition(intent, REQUEST_FIRST_STEP)
        } else {
            val intent = ProjectGuideActivity
                .newIntent(activity!!, 0, 0, R.layout.dialog_project_btn_second, 2)
            startActivityWithTransition(intent, REQUEST_SECOND_STEP)
        }
    }

    // 搜索按钮自己处理，其余点击交给当前选中的子页面
    override fun onClick(v: View) {
        // Search is handled here and is never forwarded to a child.
        if (v.id == R.id.iftSearch) {
            startActivityWithTransition(
                Intent(
                    activity,
                    SearchActivity::class.java
                )
            )
            return
        }
        // The click is forwarded only if the selected child implements View.OnClickListener, and
        // is dropped otherwise.
        val f = fragments[requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition]
        if (f is View.OnClickListener) {
            f.onClick(v)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results that are not OK are ignored for every request code, including both guide steps.
        if (resultCode != AppCompatActivity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // This is the result of the creation screen launched from the sheet or from the second
            // guide step. When it carries data, the first child is shown again.
            1 -> {
                // 成功创建项目
                data?.let {
                    requireView().findViewById<TabLayout>(
                        R.id.tabLayout
                    ).getTabAt(0)?.apply {
                        showFragment(this, true)
                    }
                }
            }
            REQUEST_FIRST_STEP -> { // 新建按钮引导第一步
                // When the user confirms the first step, the guidance is recorded and the category
                // request starts. The second step then opens at once, and the sheet appears
                // whenever the response arrives.
                data?.let {
                    val firstStepClick = it.getBooleanExtra("firstClick", false)
                    if (firstStepClick) {  // 确认、展开新下拉框
                        val f = fragments[0]
                        (f as ProjectListFragment).putGuidance()
                        showCreateActionSheet()
                        // 打开新高亮
                        initGuideBg(false)
                    }
                }
            }
            REQUEST_SECOND_STEP -> { // 新建按钮引导第二步
                data?.let {
                    // Either flag dismisses the open sheet. bottomPop may still be null if the
                    // category request has not answered yet.
                    val firstStepClick = it.getBooleanExtra("firstClick", false)
                    if (firstStepClick) {
                        bottomPop?.onDismissPop()
                    }

                    val secondStepClick = it.getBooleanExtra("secondClick", false)
                    if (secondStepClick) {
                        bottomPop?.onDismissPop()
                        // A null or empty cached list starts nothing. For example, with [A, B],
                        // the creation screen opens with A's type as a string and A's id.
                        businessCategoryList?.takeIf { list ->
                            list.isNotEmpty()
                        }?.let { categoryList ->
                            CreateLitigationSpecialCounselorProjectActivity.newInstance(
                                this.getActivityOrThrowable(),
                                null,
                                null,
                                null,
                                categoryList[0].type.toString(),
                                categoryList[0].id
                            ).run {
                                startActivityWithTransition(this, 1)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The sheet lists one item per category name, in list order, so the picked index it selects
     * list[it]. A null list gives an empty sheet whose clicks start nothing.
     */
    fun showCreateProjectBottomSheet(businessCategoryList: List<BusinessCategory>?) {
        this.businessCategoryList = businessCategoryList
        BottomActionPopupWindow(this.getActivityOrThrowable()).apply {
            setTitle(this@TabsFragment.resources.getString(R.string.create_new_project))
            setCancel(this@TabsFragment.resources.getString(R.string.cancel))
            items = ArrayList<String>().apply {
                businessCategoryList?.forEach {
                    add(it.name)
                }
            }
            setItemCheckedListener {
                businessCategoryList?.let { list ->
                    CreateLitigationSpecialCounselorProjectActivity.newInstance(
                        this@TabsFragment.getActivityOrThrowable(),
                        null,
                        null,
                        null,
                        list[it].type.toString(),
                        list[it].id
                    ).run {
                        startActivityWithTransition(this, 1)
                    }
                }
            }
            // The sheet is anchored to the recyclerView inside this fragment's view, so that view
            // must exist when this runs.
            show(this@TabsFragment.requireView().findViewById<RecyclerView>(R.id.recyclerView))
            // This replaces any earlier sheet reference, so only the newest sheet can be dismissed
            // by the guide.
            this@TabsFragment.bottomPop = this
        }
    }

    // 显示现在需要新建的项目业务
    private fun showCreateActionSheet() {
        // Each response shows a new sheet through showCreateProjectBottomSheet, which also
        // refreshes the cached category list.
        val subscriber = object : DisposableSubscriberAdapter<List<BusinessCategory>>(null) {
            override fun onNext(businessCategoryList: List<BusinessCategory>) {
                showCreateProjectBottomSheet(businessCategoryList)
            }
        }
        // The subscriber is registered before subscribing, so clearing the disposable in onDestroy
        // disposes the request even if it is still running.
        disposable.add(subscriber)
        // The response is retried under RetryFilterFun, unwrapped by HttpBodyFun, passed through
        // ApiRequestWrapFun and switched by SchedulersTransformer before it reaches the
        // subscriber.
        ServiceFactory.create(ProjectService::class.java)
            .loadBusinessCategory()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }

    override fun onPermissionChanged() {
        super.onPermissionChanged()
        // The range 0..3 covers the four children. Any child not yet added is skipped.
        for (position in 0..3) {
            setPermissionChanged(position)
        }
    }

    private fun setPermissionChanged(position: Int) {
        val isAdded = fragments[position].isAdded
        if (isAdded) {
            // Index 2 is the group list and every other index is a ProjectListFragment, which
            // matches the order in fragments.
            if (position == 2) {
                (fragments[position] as GroupListFragment).onPermissionChanged()
            } else {
                (fragments[position] as ProjectListFragment).onPermissionChanged()
            }
        }
    }
}
