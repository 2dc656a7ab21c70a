/*
 * Shows one project's detail screen: it reads the project id and name from the launching intent,
 * asks the presenter for the project's details, and on reply builds a tab bar and pager whose
 * pages depend on the user's read permissions for that project. Tab titles and page fragments are
 * kept in two parallel lists that the pager adapter reads by position. The project status is
 * pushed to every attached fragment that implements the status listener, on each tab selection and
 * whenever onStatusChanged is called. Network errors before the first successful load show a retry
 * panel, and leaving the screen returns the favourite flag and project id as the activity result.
 */
package com.sysator.cicada.lawcase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.permission.Permissions
import com.sysator.cicada.bean.ProjectDetailBean
import com.sysator.cicada.chat.CommunicateActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.file.list.FileListFragment
import com.sysator.cicada.lawcase.information.ProjectInformationFragment
import com.sysator.cicada.lawcase.record.RecordListFragment
import com.sysator.cicada.lawcase.stage.StageListFragment
import com.sysator.cicada.project.more.ProjectMoreFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.time.fragment.TimeListFragment
import com.sysator.cicada.tools.finance.FinanceOverviewFragment
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.xtablayout.XTabLayout

/**
 * 案件详情页，有任务、案情、文件、动态、财务、计时、设置
 */
class ProjectDetailActivity : PresenterActivity<IProjectDetailPresenter>(), IProjectDetailView, OnProjectStatusChangedListener {

    /**
     * PROJECT_ID and IS_FAVORITE are the keys of the result bundle written by gotoPreActivity; the
     * launch extras use the separate literal keys "projectId", "projectName" and "currentItem".
     */
    companion object {
        const val PROJECT_ID = "project_id"
        const val IS_FAVORITE = "isFavorite"

        /**
         * Only builds the intent; the caller must start it.
         */
        fun open(context: Context, projectId: String, projectName: String, currentItem: Int = 0): Intent {
            return Intent(context, ProjectDetailActivity::class.java)
                    .putExtra("projectId", projectId)
                    .putExtra("currentItem", currentItem)
                    .putExtra("projectName", projectName)
        }
    }


    /**
     * Read once on first use from the "projectId" extra, so it is null if the activity was started
     * without that extra.
     */
    private val projectId by lazy { intent.getStringExtra("projectId") }

    /**
     * Title of the last selected tab, kept so that a reload reselects the same page by title; it
     * starts on the task tab.
     */
    private var selectTitle = "任务"

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /**
     * Order matters: the index of each code is the branch in showProjectDetail that builds its
     * page, from 0 for tasks to 6 for settings.
     */
    private val permissionCodes = arrayOf("PRO_TASK", "PRO_FORM", "PRO_FILE", "PRO_LOG", "PRO_FD", "PRO_TIMING", "PRO_SETTING")

    /**
     * Parallel to fragments: the title at index i labels the fragment at index i, and the
     * adapter's count comes from this list.
     */
    private val titles = ArrayList<String>()
    private val fragments = ArrayList<Fragment>()

    /**
     * Every assignment, even of an unchanged value, notifies each fragment that is added, not
     * detached and not being removed, and only then stores the value.
     */
    private var projectStatus = 0
        set(value) {
            supportFragmentManager.fragments.forEach {
                if (it.isAdded && !it.isDetached && !it.isRemoving) {
                    (it as? OnProjectStatusChangedListener)?.onStatusChanged(value)
                }
            }
            field = value
        }

    /**
     * Set after the first successful load; from then on a network error no longer covers the
     * existing pages with the error panel.
     */
    private var hasRequestProjectDetail = false

    /**
     * Sets up the title bar from intent data and starts the first load, whose result arrives
     * through showProjectDetail or showError.
     */
    override fun initView() {
        findViewById<View>(R.id.layoutNetworkError).visibility = View.GONE

        findViewById<IconFontTextView>(R.id.iftTitle).text = intent.getStringExtra("projectName")

        findViewById<IconFontTextView>(R.id.iftActionLeft).let {
            it.setIcon(0, 14, getString(R.string.icon_left_allow))
            // gotoPreActivity sets the result and finishes; onBackPressed then still runs and
            // opens the home page when this is the task's root activity.
            it.singleClick {
                gotoPreActivity()
                onBackPressed()
            }
        }

        findViewById<XTabLayout>(R.id.tabLayout).visibility = View.GONE

        findViewById<IconFontTextView>(R.id.iftActionRightSub).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {

            // The chat button appears with read permission on either team chat or customer chat.
            visibility = when {
                // 需要项目中的团队或客户沟通权限
                Permissions.hasReadPermission(projectId, "TEAM_CHART") -> View.VISIBLE
                Permissions.hasReadPermission(projectId, "CUSTOMER_CHART") -> View.VISIBLE
                else -> View.GONE
            }
        }

        // The click opens the chat screen with the status held at click time, so it reflects the
        // latest onStatusChanged or tab selection.
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            text = null
            setIcon(0, 14, getString(R.string.icon_feedback))
            singleClick {
                startActivityWithTransition(CommunicateActivity.open(this@ProjectDetailActivity, projectId, projectStatus))
            }
        }

        presenter.requestProjectDetail(projectId)
    }

    /**
     * When no activity lies below this one in the task, the home page is started before finishing.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            startHomePage(this, true)
        }
        super.onBackPressed()
    }

    /**
     * Last known favourite state; it is returned to the caller by gotoPreActivity.
     */
    private var isFavorite = false


    /**
     * Stores the state, redraws the star and rebinds the click so that it asks for the opposite
     * state; the presenter's reply comes back through showStarStatus, which calls this again.
     */
    private fun setStartState(isFavorite: Boolean) {
        this.isFavorite = isFavorite

        findViewById<IconFontTextView>(R.id.iftActionRightSub).apply {

            showStartState(this, isFavorite)

            singleClick {
                presenter.onStarProject(projectId, !isFavorite)
            }
        }

    }

    /**
     * The text is cleared before the icon glyph is set, so no earlier text remains next to the
     * star.
     */
    private fun showStartState(iconFontTextView: IconFontTextView, isFavorite: Boolean) {
        iconFontTextView.text = ""

        if (isFavorite) {
            iconFontTextView.setTextColor(ContextCompat.getColor(this, R.color.colorWarning))
            iconFontTextView.setIcon(0, 14, getString(R.string.icon_star))

        } else {
            iconFontTextView.setTextColor(ContextCompat.getColor(this, R.color.colorMiddleGray))
            iconFontTextView.setIcon(0, 14, getString(R.string.icon_unstar))
        }
    }

    override fun createPresenter(): IProjectDetailPresenter {
        return ProjectDetailPresenter(this, ProjectDetailModule())
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.activity_case_detail
    }

    /**
     * Only network errors get the retry panel; any other error goes to the base class.
     */
    override fun showError(t: Throwable?) {
        if (t?.isNetWorkError() == true) {

            if (!hasRequestProjectDetail) {
                findViewById<View>(R.id.layoutNetworkError).visibility = View.VISIBLE
            }

            findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
            findViewById<IconFontTextView>(R.id.iftActionRightSub).visibility = View.GONE

            // The first error sets the icon at size 70; later errors only replace the glyph at
            // index 0.
            findViewById<IconFontTextView>(R.id.iftNetworkError).apply {
                if (icon == null) {
                    setIcon(0, 70, R.string.icon_network_error)
                } else {
                    replaceIcon(0, getString(R.string.icon_network_error))
                }
            }

            // The retry button subscribes the presenter again before repeating the request.
            findViewById<Button>(R.id.btn_retry).singleClick {
                presenter.subscribe()

                presenter.requestProjectDetail(projectId)
            }
        } else {
            super.showError(t)
        }
    }

    /**
     * Can run more than once (retry, permission change), so it rebuilds the tabs and pages from
     * scratch each time.
     */
    override fun showProjectDetail(projectInfo: ProjectDetailBean) {
        hasRequestProjectDetail = true
        findViewById<View>(com.sysator.cicada.R.id.layoutNetworkError).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftActionRightSub).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {

            visibility = when {
                Permissions.hasReadPermission(projectId, "TEAM_CHART") -> View.VISIBLE
                Permissions.hasReadPermission(projectId, "CUSTOMER_CHART") -> View.VISIBLE
                else -> View.GONE
            }
        }

        findViewById<IconFontTextView>(R.id.iftTitle).apply {
            // A null name leaves the title empty.
            text = projectInfo.name?.trim()
        }

        setStartState(projectInfo.is_favorite() ?: false)

        findViewById<Toolbar>(R.id.titleBar).invalidate()

        // A missing scope becomes an empty string for the task page.
        val scope = projectInfo.projectScope ?: ""

        val type = projectInfo.type.toString()

        // Clearing both lists together keeps titles and fragments aligned by index.
        titles.clear()
        fragments.clear()

        findViewById<XTabLayout>(R.id.tabLayout).removeAllTabs()

        // Example: with read permission on PRO_TASK, PRO_FILE and PRO_SETTING only, titles become
        // 任务, 文件, 设置 at positions 0, 1 and 2.
        permissionCodes.forEachIndexed { index, code ->
            if (Permissions.hasReadPermission(projectId, code)) {
                when (index) {
                    0 -> {
                        titles.add("任务")
                        fragments.add(StageListFragment.newInstance(projectId, scope))
                    }
                    1 -> {
                        // The case tab is added only when the type is "1", even with PRO_FORM
                        // permission.
                        if (type == "1") {
                            titles.add("案情")
                            fragments.add(ProjectInformationFragment.newInstance(projectId))
                        }
                    }
                    2 -> {
                        titles.add("文件")
                        fragments.add(FileListFragment.newInstance(projectId, type, "", "", ""))
                    }
                    3 -> {
                        titles.add("动态")
                        fragments.add(RecordListFragment.newInstance(projectId))
                    }
                    4 -> {
                        titles.add("财务")
                        fragments.add(FinanceOverviewFragment.newInstance(projectInfo, projectId))
                    }
                    5 -> {
                        titles.add("计时")
                        fragments.add(TimeListFragment.newInstance(projectId))
                    }
                    6 -> {
                        titles.add("设置")
                        fragments.add(ProjectMoreFragment.newInstance(projectId = projectId, projectScope = type))
                    }
                }
            }
        }

        findViewById<ViewPager>(R.id.pager_container).apply {
            // A new adapter is set on each load, reading the prebuilt fragments from the shared
            // lists.
            adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment {
                    return fragments[position]
                }

                override fun getCount(): Int {
                    return titles.size
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return titles[position]
                }

                // 不销毁页面
                override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                }
            }
            // ViewPager raises a limit below 1 to 1.
            offscreenPageLimit = 0
        }

        // The tabs are created from the adapter's page titles.
        findViewById<XTabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.pager_container))

        findViewById<XTabLayout>(R.id.tabLayout).setOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {

            override fun onTabUnselected(tab: XTabLayout.Tab) {

                // Looks up a fragment tagged with the tab text; the hide is skipped after state is
                // saved, because committing then throws IllegalStateException.
                supportFragmentManager.findFragmentByTag(tab.text?.toString())?.let {
                    if (!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.beginTransaction().hide(it).commit()
                    }
                }
            }

            override fun onTabSelected(tab: XTabLayout.Tab) {
                tabSelectState(tab)
                findViewById<ViewPager>(R.id.pager_container).currentItem = tab.position

                supportFragmentManager.findFragmentByTag(tab.text?.toString())?.let {
                    if (!supportFragmentManager.isStateSaved) {
                        supportFragmentManager.beginTransaction().show(it).commit()
                    }
                }

                // A null tab text would be stored as the string "null", which matches no title and
                // so falls back to the first tab on reload.
                selectTitle = tab.text?.toString().toString()
                // Reassigning the status pushes it to the listening fragments each time a tab is
                // selected.
                projectStatus = projectInfo.status
            }

            override fun onTabReselected(tab: XTabLayout.Tab) {
            }

        })

        // Example: if 文件 was selected and is now at index 1, index 1 is selected again; if that
        // tab is gone, the first tab is used.
        val select = if (titles.contains(selectTitle)) {
            titles.indexOf(selectTitle)
        } else {
            0
        }

        // With no tabs the bar is hidden and the status is not pushed.
        if (findViewById<XTabLayout>(R.id.tabLayout).tabCount == 0) {
            findViewById<XTabLayout>(R.id.tabLayout).visibility = View.GONE

        } else {
            findViewById<XTabLayout>(R.id.tabLayout).visibility = View.VISIBLE
            // tabSelectState is also called directly, so the arrows are set even if select does
            // not trigger onTabSelected.
            findViewById<XTabLayout>(R.id.tabLayout).getTabAt(select)?.let {
                it.select()
                tabSelectState(it)
            }

            projectStatus = projectInfo.status
        }

        // Only when none of the seven codes is readable; having only PRO_FORM on a type other than
        // "1" leaves zero tabs without this empty-state view.
        if (permissionCodes.none { Permissions.hasReadPermission(projectId, it) }) {
            findViewById<ViewPager>(R.id.pager_container).addView(GlobeStatusViewHolder.globalEmptyHolder(findViewById<ViewPager>(R.id.pager_container)).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, R.string.icon_no_permission)
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = getString(R.string.no_permission_hint)
            }.itemView)
        }
    }

    /**
     * Shows the scroll arrows by tab count: with 7 tabs, positions 0–2 show only the right arrow,
     * 3 shows both and 4–6 only the left; with 6 tabs, 0–2 show the right arrow and 3–5 the left;
     * any other count hides both.
     */
    private fun tabSelectState(tab: XTabLayout.Tab) {
        val tabLayout = findViewById<XTabLayout>(R.id.tabLayout)
        //设置左右箭头显示状态
        when (tabLayout.tabCount) {
            7 -> when {
                tab.position >= 4 -> {
                    findViewById<ImageView>(R.id.imageViewRight).visibility = View.GONE
                    findViewById<ImageView>(R.id.imageViewLeft).visibility = View.VISIBLE
                }
                tab.position < 3 -> {
                    findViewById<ImageView>(R.id.imageViewRight).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imageViewLeft).visibility = View.GONE
                }
                else -> {
                    findViewById<ImageView>(R.id.imageViewRight).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imageViewLeft).visibility = View.VISIBLE
                }
            }
            6 -> when {
                tab.position < 3 -> {
                    findViewById<ImageView>(R.id.imageViewRight).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imageViewLeft).visibility = View.GONE
                }
                else -> {
                    findViewById<ImageView>(R.id.imageViewRight).visibility = View.GONE
                    findViewById<ImageView>(R.id.imageViewLeft).visibility = View.VISIBLE
                }
            }
            else -> {
                findViewById<ImageView>(R.id.imageViewRight).visibility = View.GONE
                findViewById<ImageView>(R.id.imageViewLeft).visibility = View.GONE
            }
        }
    }

    /**
     * Storing the status pushes it to the fragments; the adapter keeps the default item position,
     * so notifying does not recreate the pages.
     */
    override fun onStatusChanged(newStatus: Int) {
        projectStatus = newStatus
        findViewById<ViewPager>(R.id.pager_container).adapter?.notifyDataSetChanged()
    }

    private var initFinish = false

    /**
     * The first call only marks setup as done; every later call reloads the project so that the
     * tabs follow the new permissions.
     */
    override fun onPermissionChanged() {
        if (initFinish) {
            presenter.requestProjectDetail(projectId)
        } else {
            initFinish = true
        }
    }

    /**
     * Events go to the gesture holder first with the views it checks; the normal dispatch runs
     * only when the holder returns true, and otherwise the event is reported as unhandled.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
            gestureDetectorHolder.dispatchMotionEvent(ev,
                    findViewById<IconFontTextView>(R.id.iftActionLeft),
                    findViewById<IconFontTextView>(R.id.iftActionRight),
                    findViewById<XTabLayout>(R.id.tabLayout),
                    findViewById(R.id.scrollFlagProjectDetail)) && super.dispatchTouchEvent(ev)

    /**
     * Shows a toast for the new state, then redraws the star and rebinds its click.
     */
    override fun showStarStatus(favorite: Boolean) {
        ToastUtils.showToast(if (favorite) "项目关注成功" else "项目已取消关注", isShort = true)
        setStartState(favorite)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // The back key sets the result and finishes here and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            gotoPreActivity()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Adds the favourite state and project id to the launching intent and returns it as the
     * result, so the caller can read them under IS_FAVORITE and PROJECT_ID.
     */
    private fun gotoPreActivity() {
        val bundle = Bundle()
        bundle.putBoolean(IS_FAVORITE, isFavorite)
        bundle.putString(PROJECT_ID, projectId)
        intent.putExtras(bundle)
        //设置返回数据
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Shows both right-hand actions without the chat permission check used in showProjectDetail.
     */
    fun showAction() {
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.VISIBLE
        findViewById<IconFontTextView>(R.id.iftActionRightSub).visibility = View.VISIBLE
    }
}
