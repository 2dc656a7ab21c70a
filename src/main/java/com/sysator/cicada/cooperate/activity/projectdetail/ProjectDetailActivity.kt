/*
 * Project detail screen that shows a project's header, star state and a row of module tabs backed
 * by fragments. Loading runs as a chain: initView requests the detail, the first
 * onProjectDetailLoaded requests user access with the refresh flag set, and
 * onUserProjectAccessLoaded then asks for the module list, which onProjectModuleLoad turns into
 * tabs, fragments and a ViewPager. Later detail or access results are pushed into any Overview or
 * Task fragment that already has a view, and showTab feeds data and refreshes to the selected
 * fragment. Access strings are also kept in a companion field that hasAccess reads.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.activity.projectdetail.caseinfov2.ProjectInformationFragment
import com.sysator.cicada.cooperate.activity.projectdetail.customer.ProjectCustomerFragment
import com.sysator.cicada.cooperate.activity.projectdetail.file.ProjectFileFragment
import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment
import com.sysator.cicada.cooperate.activity.projectdetail.log.ProjectApprovalLogFragment
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOperateAccess
import com.sysator.cicada.cooperate.activity.projectdetail.overview.ProjectOverviewFragment
import com.sysator.cicada.cooperate.activity.projectdetail.task.TaskFragment
import com.sysator.cicada.cooperate.activity.projectdetail.time.ProjectTimeFragment
import com.sysator.cicada.cooperate.entity.ProjectDetailInfo
import com.sysator.cicada.cooperate.entity.UpdateProjectDetailEvent
import com.sysator.cicada.utils.AppBarStateChangeListener
import com.sysator.cicada.utils.CicadaEventBus
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.orPlaceHolder
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * Maps a server module code to ProjectModule; any code outside 1 to 10 falls back to OVER_VIEW, so
 * 0 and 11 both yield an overview module.
 */
fun mapProjectType2Enum(type: Int): ProjectModule {
    return when(type) {
        1 -> ProjectModule.OVER_VIEW
        2 -> ProjectModule.CUSTOMER
        3 -> ProjectModule.CASE_INFO
        4 -> ProjectModule.TASK
        5 -> ProjectModule.FILE
        6 -> ProjectModule.STATISTICS
        7 -> ProjectModule.SYNC
        8 -> ProjectModule.LOG
        9 -> ProjectModule.TIMER
        10 -> ProjectModule.FINANCE
        else -> ProjectModule.OVER_VIEW
    }
}

class ProjectDetailActivity :
    PresenterActivity<ProjectDetailPresenter>(),
    ProjectDetailContract.View {

    companion object {
        private const val PROJECT_ID = "projectId"
        private const val PROJECT_NAME = "projectName"

        /**
         * The id is needed at runtime because projectId throws when it is missing, while name may
         * be null.
         */
        fun buildIntent(context: Context, id: String, name: String?): Intent {
            return Intent(context, ProjectDetailActivity::class.java)
                .putExtra(PROJECT_ID, id)
                .putExtra(PROJECT_NAME, name)
        }

        /**
         * Reads the companion cache, so the answer reflects whichever instance last stored access,
         * and it is false before any load or after clearCachedAccess.
         */
        fun hasAccess(access: String): Boolean {
            return cachedProjectAccess?.contains(access) ?: false
        }

        /**
         * Held in the companion, so it outlives this activity and is shared by every instance and
         * every caller of hasAccess.
         */
        private var cachedProjectAccess: ArrayList<String>? = null
    }

    /**
     * Read lazily on first use, which is the fetchProjectDetail call in initView; a missing extra
     * throws IllegalArgumentException at that point.
     */
    private val projectId by lazy {
        intent?.getStringExtra(PROJECT_ID) ?: throw IllegalArgumentException("project id should not be null")
    }

    /**
     * fragments, tabs and modulesIndex are parallel lists: position i in each refers to the same
     * module, and showTab relies on this to find the type of the selected tab.
     */
    private val fragments = arrayListOf<Fragment>()

    private var tabs: ArrayList<String> = ArrayList()
    var projectDetailInfo: ProjectDetailInfo? = null
        private set
    private var projectName: String? = null
    private var projectUserAccess: ArrayList<String>? = null

    /**
     * False until the first detail load; that first load is the one that starts the access and
     * module requests.
     */
    private var refreshDetailFlag = false

    /**
     * Created lazily on the first touch event, with both flags set here before it handles any
     * event.
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
            .also {
                it.closeWhenScroll = true
                it.shouldClearFocus = false
            }
    }

    override fun getContentViewLayoutId() = R.layout.activity_coop_project_detail

    override fun createPresenter(): ProjectDetailPresenter = ProjectDetailPresenter(this, ProjectDetailModule())

    /**
     * Sets RESULT_OK and posts an empty string on the refreshProject tag before the normal back
     * handling; when this activity is the root of its task, the home page is opened afterwards.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        EventBus.getDefault().post("", "refreshProject")

        super.onBackPressed()
        if (isTaskRoot)
            startHomePage(true)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val isClosePanel = gestureDetectorHolder.dispatchMotionEvent(ev,
            findViewById<IconFontTextView>(R.id.iftActionLeft),
            findViewById<IconFontTextView>(R.id.iftActionFirst))
        // The event goes through normal dispatch only when the holder returns true; when it
        // returns false, the activity does not pass it on and reports it as unhandled.
        return isClosePanel && super.dispatchTouchEvent(ev)
    }

    override fun initView() {
        CicadaEventBus.register(this)
        with(findViewById<TextView>(R.id.txtTitle)) {
            text = "项目详情"
        }

        with(findViewById<IconFontTextView>(R.id.iftActionLeft)) {
            setIcon(0, 18, getString(R.string.icon_left_allow))
            singleClick {
                onBackPressed()
            }
        }

        with(findViewById<IconFontTextView>(R.id.iftDropDown)) {
                replaceIcon(0, getString(R.string.icon_triangle_down))
        }

        projectName = intent.getStringExtra(PROJECT_NAME)

        // The drop-down arrow starts rotated 180 degrees to match the expanded header; the
        // titleView click handler below turns it between 180 and 0.
        ViewCompat.animate(findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(180f).setDuration(200).start()
        findViewById<IconFontTextView>(R.id.iftActionFirst).setIcon(0, 16, R.string.icon_unstar)
        with(findViewById<IconFontTextView>(R.id.iftActionFirst)) {
            singleClick {
                // Ignored until a detail with a projectId has loaded; the icon changes only later,
                // in reverseProjectStarStatus.
                projectDetailInfo?.let { projectDetail ->
                    projectDetail.projectId?.let {
                        presenter.changeProjectStarStatus(it)
                    }
                }
            }
        }
        // isSelected on titleView records the collapsed state: true hides the status badge and
        // header and gives the tabs a white background, and false shows them again;
        // onProjectDetailLoaded reads the same flag.
        with(findViewById<LinearLayout>(R.id.titleView)) {
            singleClick {
                if (isSelected) {
                    this@ProjectDetailActivity.findViewById<TextView>(R.id.tvProjectStatus).visibility = View.VISIBLE
                    this@ProjectDetailActivity.findViewById<ConstraintLayout>(R.id.mLayoutHeader).visibility = View.VISIBLE
                    this@ProjectDetailActivity.findViewById<TabLayout>(R.id.projectModuleTabs).setBackgroundResource(R.color.bg_color)
                    ViewCompat.animate(this@ProjectDetailActivity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(180f).setDuration(200).start()
                    isSelected = false
                } else {
                    this@ProjectDetailActivity.findViewById<TextView>(R.id.tvProjectStatus).visibility = View.GONE
                    this@ProjectDetailActivity.findViewById<ConstraintLayout>(R.id.mLayoutHeader).visibility = View.GONE
                    this@ProjectDetailActivity.findViewById<TabLayout>(R.id.projectModuleTabs).setBackgroundResource(R.color.white)
                    ViewCompat.animate(this@ProjectDetailActivity.findViewById<IconFontTextView>(R.id.iftDropDown)).rotation(0f).setDuration(200).start()
                    isSelected = true
                }
            }
        }
        findViewById<AppBarLayout>(R.id.mAppBarLayout)
            .addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(appBarLayout: AppBarLayout, state: State?, verticalOffset: Int) {
                    state?.let {
                        when (it) {
                            State.EXPANDED -> {
                                findViewById<TabLayout>(R.id.projectModuleTabs).setBackgroundResource(R.color.bg_color)
                            }
                            State.COLLAPSED -> {
                                findViewById<TabLayout>(R.id.projectModuleTabs).setBackgroundResource(R.color.white)
                            }
                            else -> {}
                        }
                    }
                }
            })
        // Resets a value held on ProjectFileFragment's companion, so each new detail screen starts
        // with default file sorting whatever an earlier screen chose.
        ProjectFileFragment.currentSortType = ProjectFileFragment.FileSortType.DEFAULT
        presenter.fetchProjectDetail(projectId)
    }

    override fun onDestroy() {
        super.onDestroy()
        CicadaEventBus.unregister(this)
    }

    @Subscriber
    fun onProjectDetailUpdateInfo(event: UpdateProjectDetailEvent) {
        presenter.fetchProjectDetail(projectId)
        presenter.getUserProjectAccess(projectId,false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super has saved state and writes null under this key, replacing whatever
        // fragment state was stored there.
        outState.putParcelable("android:support:fragments", null)
    }

    /**
     * The three lists are cleared first so that positions match only the new module list. Codes
     * are mapped, put in ProjectModule.index order, and SYNC and STATISTICS are dropped; for
     * example [1, 7, 10] leaves OVER_VIEW and FINANCE as two tabs, each with initMap set to false.
     */
    override fun onProjectModuleLoad(t: ArrayList<Int>?) {
        fragments.clear()
        tabs.clear()
        modulesIndex.clear()
        t?.map { mapProjectType2Enum(it) }?.sortedBy { it.index }?.forEach {
            if (it != ProjectModule.SYNC && it != ProjectModule.STATISTICS) {
                modulesIndex += it.module
                tabs.add(ProjectModuleNameMapper.map(it.module))
                fragments.add(getFragmentByType(it.module))
                initMap[it.module] = false
            }
        }


        // Reselecting a tab also runs showTab, which refreshes a fragment that has already been
        // shown once.
        findViewById<TabLayout>(R.id.projectModuleTabs).addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {
                showTab(tab)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab)
            }
        })

        // The adapter gets a copy of tabs but the same fragments list object.
        findViewById<ViewPager>(R.id.mViewPager).adapter =
            TabVpAdapter(this, tabs.toMutableList(), fragments, supportFragmentManager)
        findViewById<TabLayout>(R.id.projectModuleTabs).setupWithViewPager(findViewById<ViewPager>(R.id.mViewPager))
    }

    /**
     * A null tab counts as position 0. Overview gets the current detail and access, Customer gets
     * its edit access, and Timer gets the detail. RefreshAgent fragments of the listed types are
     * refreshed on every show after the first, while the first show only sets initMap to true;
     * selecting FINANCE once sets its flag, and selecting it again calls refresh().
     */
    private fun showTab(tab:TabLayout.Tab?) {
        val pos = tab?.position ?: 0
        val type = modulesIndex[pos]

        if (type == ProjectModule.OVER_VIEW.module) {
            (fragments[pos] as? ProjectOverviewFragment)
                ?.let {
                    projectDetailInfo?.let { it1 -> it.onProjectDetailLoaded(it1) }
                    projectUserAccess?.let { it1 -> it.onUserProjectAccessLoaded(it1) }
                }
        }

        //设置客户的编辑权限
        if (type == ProjectModule.CUSTOMER.module) {
            (fragments[pos] as? ProjectCustomerFragment)?.setupEditAccess(
                hasAccess(
                    ProjectOperateAccess.EDIT_CUSTOMER.name
                )
            )
        }

        if (type == ProjectModule.TIMER.module) {
            (fragments[pos] as? ProjectTimeFragment)?.setupProjectInfo(projectDetailInfo)
        }

        //刷新当前视图的数据
        if (type == ProjectModule.OVER_VIEW.module || type == ProjectModule.CUSTOMER.module
            || type == ProjectModule.FINANCE.module || type == ProjectModule.TASK.module
            || type == ProjectModule.FILE.module || type == ProjectModule.TIMER.module
            || type == ProjectModule.LOG.module) {
            (fragments[pos] as? RefreshAgent)
                ?.let {
                    if (initMap[type] == true) {
                        it.refresh()
                    } else {
                        initMap[type] = true
                    }
                }
        }
    }

    /**
     * modulesIndex holds module codes by tab position; initMap records for each module code
     * whether its tab has been shown once.
     */
    private val modulesIndex = ArrayList<Int>()
    private var initMap = HashMap<Int, Boolean>()

    override fun showError(t: Throwable?) {
        super.showError(t)
    }

    /**
     * Stores the detail, redraws the star and header, and picks a status label and badge tint from
     * projectStatus. Status 1 and unknown values keep the blue default, and unknown values also
     * get an empty label; 2, 4, 6, 8 and 10 use the warning colour, 3 the safe colour, and 5, 7
     * and 9 grey.
     */
    override fun onProjectDetailLoaded(projectDetailInfo: ProjectDetailInfo) {
        this.projectDetailInfo = projectDetailInfo
        setupStarStatus()
        projectName = projectDetailInfo.projectName
        val projectStatus = projectDetailInfo.projectStatus
        var projectColor = R.color.cooperate_color_fachan_blue
        val projectStatusName = when (projectStatus) {
            1 -> { "预立项" }
            2 -> {  projectColor = R.color.cooperate_color_warning
                "立项申请中"  }
            3 -> { projectColor = R.color.cooperate_color_safe
                "进行中"  }
            4 -> { projectColor = R.color.cooperate_color_warning
                "归档申请中"  }
            5 -> { projectColor = R.color.color75829b
                "已归档"  }
            6 -> { projectColor = R.color.cooperate_color_warning
                "作废申请中"  }
            7 -> { projectColor = R.color.color75829b
                "已作废"  }
            8 -> { projectColor = R.color.cooperate_color_warning
                "中止申请中"  }
            9 -> { projectColor = R.color.color75829b
                "已中止"  }
            10 -> { projectColor = R.color.cooperate_color_warning
                "激活申请中"  }
            else -> { ""
            }
        }

        with(findViewById<TextView>(R.id.tvProjectStatus)) {
            background.setTint(ResourcesCompat.getColor(resources, projectColor, theme))
            findViewById<TextView>(R.id.tvProjectStatus).text = projectStatusName
        }

        // Badge visibility follows the title toggle, so a reload does not reopen a collapsed
        // header.
        if (findViewById<LinearLayout>(R.id.titleView).isSelected) {
            findViewById<TextView>(R.id.tvProjectStatus).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvProjectStatus).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tvTypeValue).text = projectDetailInfo.projectTypeName
        findViewById<TextView>(R.id.tvSNValue).text = projectDetailInfo.projectSn.orPlaceHolder()
        findViewById<TextView>(R.id.tvNameValue).text = projectDetailInfo.projectName
        //刷新概况的数据
        fragments.firstOrNull { it is ProjectOverviewFragment && it.view != null }?.let {
            (it as? ProjectOverviewFragment)?.onProjectDetailLoaded(projectDetailInfo)
        }
        // Only fragments whose view already exists are updated here; the others are left alone.
        fragments.firstOrNull { it is TaskFragment && it.view != null }?.let {
            (it as? TaskFragment)?.updateProjectName(projectName)
        }

        // The first detail load starts the access request with true, and onUserProjectAccessLoaded
        // then loads the modules; later loads only push the stored access, or an empty list if
        // none, to a visible overview.
        if (!refreshDetailFlag) {
            presenter.getUserProjectAccess(projectId,true)
            refreshDetailFlag = true
        } else {
            //刷新概况的数据
            fragments.firstOrNull { it is ProjectOverviewFragment && it.view != null }?.let {
                (it as? ProjectOverviewFragment)?.onUserProjectAccessLoaded(projectUserAccess ?: arrayListOf())
            }
        }
    }
    /**
     * 设置星标相关状态
     */
    private fun setupStarStatus() {
        // follow == 1 shows the filled star in the warning colour; any other value, or no detail
        // yet, shows the empty star in the weak text colour.
        findViewById<IconFontTextView>(R.id.iftActionFirst).replaceIcon(0,
            getString((if (projectDetailInfo?.follow == 1) {
                R.string.icon_star
            } else {
                R.string.icon_unstar
            })))
        findViewById<IconFontTextView>(R.id.iftActionFirst).setTextColor(ResourcesCompat.getColor(resources,
            (if (projectDetailInfo?.follow == 1) {
                R.color.cooperate_color_warning
            } else {
                R.color.cooperate_color_text_weak
            }),theme))
    }

    /**
     * Clears the companion cache, so hasAccess returns false for every caller until access loads
     * again.
     */
    override fun clearCachedAccess() {
        cachedProjectAccess = null
    }

    override fun onDeleteSuccess() {
        ToastUtils.showToast("删除成功")
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Stores the access both on this instance and in the companion cache; refreshDetail true
     * continues the first-load chain by requesting the module list.
     */
    override fun onUserProjectAccessLoaded(access: ArrayList<String>, refreshDetail: Boolean) {
        this.projectUserAccess = access
        //刷新概况的数据
        fragments.firstOrNull { it is ProjectOverviewFragment && it.view != null }?.let {
            (it as? ProjectOverviewFragment)?.onUserProjectAccessLoaded(access)
        }
        cachedProjectAccess = access
        if (refreshDetail) {
            presenter.loadProjectModule(projectId)
        }
    }

    /**
     * Flips the star locally without a reload: 1 becomes 2 and any other value becomes 1; with no
     * detail loaded, only the empty star is redrawn.
     */
    override fun reverseProjectStarStatus() {
        if (projectDetailInfo?.follow == 1) {
            projectDetailInfo?.follow = 2
        } else {
            projectDetailInfo?.follow = 1
        }
        setupStarStatus()
    }

    /**
     * The JvmName keeps this getter from clashing on the JVM with the getUserProjectAccess
     * function of the same signature; the value is never null and falls back to a new empty list.
     */
    val userProjectAccess: ArrayList<String> @JvmName("userProjectAccessProp") get() = getUserProjectAccess()
    fun getUserProjectAccess(): ArrayList<String> {
        return projectUserAccess ?: arrayListOf()
    }

    /**
     * Same JvmName pattern as userProjectAccess; null until the first detail load.
     */
    val projectDetail: ProjectDetailInfo? @JvmName("projectDetailProp") get() = getProjectDetail()
    fun getProjectDetail(): ProjectDetailInfo? {
        return projectDetailInfo
    }

    /**
     * Module codes without a case here, including SYNC and STATISTICS, get a FakeFragment; TASK
     * also receives projectName, which the detail load sets before modules are requested in the
     * first-load chain.
     */
    private fun getFragmentByType(type: Int): Fragment {
        return when (type) {
            ProjectModule.OVER_VIEW.module -> { ProjectOverviewFragment.newInstance() }
            ProjectModule.CUSTOMER.module -> { ProjectCustomerFragment.newInstance(projectId) }
            ProjectModule.TASK.module -> { TaskFragment.newInstance(projectId,projectName) }
            ProjectModule.FILE.module -> { ProjectFileFragment.newInstance(projectId) }
            ProjectModule.FINANCE.module -> { ProjectFinanceFragment.newInstance(projectId) }
            ProjectModule.LOG.module -> { ProjectApprovalLogFragment.newInstance(projectId) }
            ProjectModule.TIMER.module -> { ProjectTimeFragment.newInstance(projectId) }
            ProjectModule.CASE_INFO.module -> {
                ProjectInformationFragment.newInstance(projectId)
            }
            else -> { FakeFragment.newInstance() }
        }
    }

    /**
     * Delegates with this screen's projectId; after a delete, onDeleteSuccess closes the screen
     * with RESULT_OK.
     */
    fun deletePreCreateProject() {
        presenter.deleteProject(projectId)
    }

    fun submitPreCreateProject() {
        presenter.submitPreCreateProject(projectId)
    }

    /**
     * An empty string when no detail has loaded or projectType is null.
     */
    val projectScope: String @JvmName("projectScopeProp") get() = getProjectScope()
    fun getProjectScope(): String {
        return projectDetailInfo?.projectType ?: ""
    }
}
