/*
 * Shows a tabbed pager of project lists, one page per project status, with a floating add button
 * that starts project creation and a filter dialog shared by all pages. The presenter loads
 * creation scopes and filter options and calls back into onProjectScopeLoaded and onFilterLoaded.
 * One ProjectFilter held here is given to each newly created page. On each change it is also
 * pushed into the page the tab layout reports as selected, found through the adapter's
 * instantiateItem, which is then told to reload with onFilterChange. Event bus subscribers,
 * registered in onCreate and removed in onDestroy, trigger group refetches and list reloads.
 */
package com.sysator.cicada.cooperate.activity.projecttab

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.ProjectBean
import com.sysator.cicada.bean.ProjectCreateBean
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.cooperate.activity.create.CreateProjectActivity
import com.sysator.cicada.cooperate.activity.projectlist.ProjectListFragment
import com.sysator.cicada.cooperate.activity.projectsearch.ProjectSearchActivity
import com.sysator.cicada.cooperate.activity.projecttab.special.NoUpgradeProjectListFragment
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.cooperate.entity.ProjectGroupInfo
import com.sysator.cicada.cooperate.entity.event.RefreshGroupEvent
import com.sysator.cicada.cooperate.net.ProjectTypeRepo
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import org.simple.eventbus.Subscriber

class ProjectTabFragment : PresenterFragment<ProjectTabPresenter>(), View.OnClickListener, ProjectTabContract.View {
    /**
     * Created in initView. Before then every page lookup is skipped, because the safe call does
     * not evaluate instantiateItem's arguments.
     */
    private var pagerAdapter: GroupPagerAdapter? = null

    /**
     * Shared filter: getItem hands it to pages as they are built, and changePage, isFollow and
     * resetFilter replace it with a fresh instance.
     */
    private var filter: ProjectFilter? = ProjectFilter()

    // 非升级项目的特殊列表
    private var showSpecialTab = false
    /**
     * Handed to NoUpgradeProjectListFragment when the special branch in getItem builds page 4.
     */
    private val specialProjectList = ArrayList<ProjectBean>()

    /**
     * Each id string is parsed with toInt as the page's projectStatus, for example "11" becomes
     * 11. The list size sets the page count, and each name becomes the tab title.
     */
    private val tabsText by lazy {
        arrayListOf(
            SelectedNormalFilter("0", "全部"),
            SelectedNormalFilter("1", "预立项"),
            SelectedNormalFilter("11", "审批中"),
            SelectedNormalFilter("3", "进行中"),
            SelectedNormalFilter("5", "已归档"),
            SelectedNormalFilter("7", "已作废"),
            SelectedNormalFilter("9", "已中止")
        )
    }

    override fun createPresenter(): ProjectTabPresenter {
        return ProjectTabPresenter(this, ProjectTabModel())
    }

    companion object {
        /**
         * Request code used when opening CreateProjectActivity. A RESULT_OK coming back with it
         * reloads the current page.
         */
        const val REQUEST_REFRESH = 20010

        fun newInstance(): ProjectTabFragment {
            val args = Bundle()
            val fragment = ProjectTabFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration lasts from onCreate to onDestroy, so events can arrive while no view
        // exists. receiveMsg guards against that case.
        CicadaEventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    @Subscriber
    fun onRefreshGroupEvent(event: RefreshGroupEvent) {
        // Stores the event's group id and index in the cache fields, then asks the presenter to
        // refetch custom groups, passing true.
        cacheGroupId = event.groupId
        cachedCurrent = event.myIndex
        presenter.fetchCustomGroup(true)
    }

    override fun initView() {
        val iftFloatingAction = requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction)
        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))
        // Tapping asks the presenter for active scopes. The answer arrives in
        // onProjectScopeLoaded, which shows the scope picker.
        singleClick(iftFloatingAction) { fetchProjectScopeForCreateProject() }

        val viewPager = requireView().findViewById<ViewPager>(R.id.projectFragmentContainer)
        // Every page change restores the add icon and rebinds its click action through
        // resetFloatingButton.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                resetFloatingButton(position)
            }
        })
        pagerAdapter = GroupPagerAdapter()
        val projectPager = requireView().findViewById<ViewPager>(R.id.projectFragmentContainer)
        projectPager.adapter = pagerAdapter
        val tableLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // setupWithViewPager builds the tabs from the adapter, taking their titles from
        // getPageTitle.
        tableLayout.setupWithViewPager(requireView().findViewById(R.id.projectFragmentContainer))
    }

    /**
     * The position argument is not read, so every page gets the same add icon and the same create
     * action.
     */
    private fun resetFloatingButton(position: Int) {
        val iftFloatingAction = requireView().findViewById<IconFontTextView>(R.id.iftFloatingAction)
        val value = getString(R.string.icon_add)
        iftFloatingAction.replaceIcon(0, value)
        singleClick(iftFloatingAction) { fetchProjectScopeForCreateProject() }
    }

    fun fetchProjectScopeForCreateProject() {
        presenter.fetchActiveScope()
    }

    /**
     * Dispatches by view id: the search icon opens ProjectSearchActivity and the first action icon
     * opens the filter dialog. Any other id is ignored.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.iftSearch) {
            startActivityWithTransition(ProjectSearchActivity.buildIntent(requireContext()))
        } else if (v?.id == R.id.iftActionFirst) {
            showFilterPopWindow()
        }
    }

    /**
     * 展示筛选弹窗
     */
    private fun showFilterPopWindow() {
        // 当前筛选的列表
        val target = pagerAdapter?.instantiateItem(
            requireView().findViewById(R.id.projectFragmentContainer),
            requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        )
        // Only ProjectListFragment pages accept a filter, so on any other page type nothing opens.
        if (target is ProjectListFragment) {
            filter?.let {
                val filterDialog =
                    ProjectFilterDialog.newInstance(
                        it,
                        requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
                    ).apply {
                        // The chosen filter is stored here, so later pages and dialogs start from
                        // it, and also set on the visible page before that page reloads.
                        setListener { projectFilter ->
                            filter = projectFilter
                            target.filter = projectFilter
                            target.onFilterChange()
                        }
                    }
                filterDialog.show(childFragmentManager, ProjectFilterDialog::class.java.simpleName)
                // Commits the show at once so that onFilterLoaded can find the dialog by its tag
                // when the presenter delivers the options.
                childFragmentManager.executePendingTransactions()
                // The options are delivered to onFilterLoaded.
                presenter.loadFilterItem(filter)
            }
        }
    }

    /**
     * Builds a bottom action list of scope names. Scopes with a null name are left out, and a null
     * scope list gives an empty list.
     */
    override fun onProjectScopeLoaded(scopeList: ArrayList<ProjectCreateBean>?) {
        val activity = activityOrThrowable
        val actionPopupWindow = BottomActionPopupWindow(activity)
        actionPopupWindow.cancel = resources.getString(R.string.cancel)
        actionPopupWindow.items = ArrayList<String>().also { result ->
            scopeList?.forEach {
                it.name?.let { name -> result.add(name) }
            }
        }

        actionPopupWindow.setItemCheckedListener { index ->
            if (scopeList != null) {
                // The popup index counts only named scopes, so the list is filtered the same way
                // to keep indexes aligned. For example, with scopes [A, unnamed, B] the items are
                // [A, B], and tapping index 1 must pick B, whereas scopeList[1] would give the
                // unnamed entry.
                val namedScopes = scopeList.filter { it.name != null }
                // A scope without an id closes the picker without opening the create screen.
                val id = namedScopes[index].id ?: return@setItemCheckedListener
                startActivityWithTransition(
                    CreateProjectActivity.buildIntent(
                        actionPopupWindow.context,
                        namedScopes[index].name ?: "",
                        id,
                        ProjectTypeRepo.mapScopeToInt(namedScopes[index].id ?: return@setItemCheckedListener)
                    ),
                    REQUEST_REFRESH
                )
            }
        }
        // The popup needs an anchor view, so it is shown only while the fragment's view exists.
        view?.let { actionPopupWindow.show(it) }
    }

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {
        // 第一层标题名称
        val filterTitle = arrayListOf(
            "业务范围",
            "我的分组",
            "优先级",
            "合作案件",
            "更新时间",
            "人员",
            "不限"
        )

        // If the dialog was dismissed before the options arrived, the lookup finds nothing and the
        // data is dropped.
        childFragmentManager.findFragmentByTag(ProjectFilterDialog::class.java.simpleName)?.let {
            if (it is ProjectFilterDialog) {
                it.setupFilterData(filterItem, filterTitle)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the create screen reloads the visible list.
        if (requestCode == REQUEST_REFRESH && resultCode == Activity.RESULT_OK) {
            val target = pagerAdapter?.instantiateItem(
                requireView().findViewById(R.id.projectFragmentContainer),
                requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
            )
            if (target is ProjectListFragment) {
                target.onFilterChange()
            }
        }
    }

    /**
     * Replaces the filter with a fresh one whose follow is 2, switches the pager, then applies the
     * filter to the page the tab layout reports as selected.
     */
    fun changePage(index: Int) {
        filter = ProjectFilter()
        filter?.follow = 2
        val viewPager = view?.findViewById<ViewPager>(R.id.projectFragmentContainer)
        viewPager?.currentItem = index

        val target = pagerAdapter?.instantiateItem(
            requireView().findViewById(R.id.projectFragmentContainer),
            requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        )
        if (target is ProjectListFragment) {
            target.filter = filter
            target.onFilterChange()
        }
    }

    /**
     * Starts from a fresh filter, so all other criteria are cleared. A null argument maps to 2:
     * isFollow(null) sets follow to 2, while isFollow(1) sets it to 1.
     */
    fun isFollow(isFollow: Int?) {
        filter = ProjectFilter()
        filter?.follow = isFollow ?: 2
        val target = pagerAdapter?.instantiateItem(
            requireView().findViewById(R.id.projectFragmentContainer),
            requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        )
        if (target is ProjectListFragment) {
            target.filter = filter
            target.onFilterChange()
        }
    }

    /**
     * Clears every criterion and reloads the visible page with the empty filter.
     */
    fun resetFilter() {
        filter = ProjectFilter()
        val target = pagerAdapter?.instantiateItem(
            requireView().findViewById(R.id.projectFragmentContainer),
            requireView().findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        )
        if (target is ProjectListFragment) {
            target.filter = filter
            target.onFilterChange()
        }
    }

    /**
     * Reacts to events tagged "refreshProject" by reloading the visible page with the current
     * filter. The string payload is not read, and the method returns early when no view exists.
     */
    @Subscriber(tag = "refreshProject")
    fun receiveMsg(type: String) {
        val root = view ?: return
        val target = pagerAdapter?.instantiateItem(
            root.findViewById(R.id.projectFragmentContainer),
            root.findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        )
        if (target is ProjectListFragment) {
            target.filter = filter
            target.onFilterChange()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_cooprate_project_tab
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed. Pages are
     * built on demand, so each one captures the filter current at the moment it is created.
     */
    inner class GroupPagerAdapter : FragmentStatePagerAdapter(
        childFragmentManager,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {


        override fun getCount(): Int {
            return tabsText.size
        }

        override fun getItem(position: Int): Fragment {
            // Page 4 is normally the status "5" tab. When showSpecialTab is set, that page is
            // replaced by the special list instead.
            val targetFragment = if (showSpecialTab && position == 4) {
                // 特殊tab
                NoUpgradeProjectListFragment.newInstance(specialProjectList)
            } else {
                // Only page 0 passes true as the second argument. Example: position 5 gets the
                // else message and projectStatus 7.
                ProjectListFragment.newInstance(
                    filter, position == 0, emptyMessage =
                    when (position) {
                        0 -> "新建一个项目吧，列表还是空的哦！"
                        1, 2, 3 -> "没有找到相关项目哦！"
                        else -> "还没有关联项目到此分组哦！"
                    },
                    myIndex = position,
                    projectStatus = tabsText[position].id.toInt()
                )
            }
            return targetFragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return tabsText[position].name
        }
    }

    override fun onCustomGroupLoaded(
        t: Triple<ArrayList<ProjectGroupInfo>, Boolean, ArrayList<ProjectBean>>,
        fromRefresh: Boolean
    ) {
    }

    override fun onGroupAddSuccess(groupId: String?, name: String) {
    }

    /**
     * Set by onRefreshGroupEvent together with cachedCurrent, which stays at -1 until such an
     * event arrives.
     */
    private var cacheGroupId: String? = null

    private var cachedCurrent = -1
}
