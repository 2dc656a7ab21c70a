/*
 * Shows a four-tab task list in which each tab is a TaskCenterFragment created with its tab index,
 * and every fragment receives the one shared TaskReqVO filter whenever it changes. The search box
 * and the filter dialog both change fields on that filter object in place and then hand it to all
 * fragments. To filter, the user opens TaskFilterDialog and the activity asks the presenter for
 * filter options; the presenter answers through onFilterLoaded, which finds the dialog by its tag
 * and fills it. Activity results and refresh requests go to every fragment, and the starting tab
 * comes from the "index" extra that newIntent sets.
 */
package com.sysator.cicada.task.center

import android.content.Context
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.bean.PageTaskResponse
import com.sysator.cicada.bean.SelectedNormalFilter
import com.sysator.cicada.bean.TaskVO
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projectdetail.TabVpAdapter
import com.sysator.cicada.cooperate.entity.ProjectFilter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class TaskCenterActivity : PresenterActivity<TaskCenterPresenter>(), TaskCenterContract.View, RefreshAgent {
    /**
     * A label's position here is the index passed to its fragment and the page number that the
     * "index" extra selects.
     */
    private val tabs = arrayListOf("全部", "未逾期", "已逾期", "已办")
    /**
     * One filter object that all fragments get by reference; the search and dialog handlers change
     * its fields rather than replacing it.
     */
    private val filterVO by lazy {
        TaskReqVO()
    }
    private val fragments by lazy {
        ArrayList<TaskCenterFragment>()
    }
    companion object{
        /**
         * @param index 默认选中项
         */
        fun newIntent(context: Context, index: Int = 0): Intent {
            return Intent(context, TaskCenterActivity::class.java).apply {
                // The key must match the one read at the end of initView; ViewPager clamps an
                // out-of-range value to a valid page.
                putExtra("index", index)
            }
        }
    }
    override fun initView() {
        // title
        findViewById<IconFontTextView>(R.id.iftTitle).text = "项目任务"
        // back
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 18, getString(R.string.icon_left_allow))
            singleClick { onBackPressed() }
        }
        // filter
        findViewById<IconFontTextView>(R.id.iftActionRight).apply {
            setIcon(0, 18, resources.getString(R.string.icon_home_filter))
            singleClick {
                // Only project type and the date bounds go to the dialog; searchValue belongs to
                // the search box and is not copied.
                val filter = ProjectFilter(
                    projectType = filterVO.projectType,
                    startL = filterVO.startL,
                    startR = filterVO.startR,
                    endL = filterVO.endL,
                    endR = filterVO.endR
                )
                val title = this@TaskCenterActivity.findViewById<TabLayout>(R.id.mTabLayout)
                TaskFilterDialog.newInstance(filter, title.selectedTabPosition).apply {
                    setListener {
                        //过滤
                        filterVO.projectType = it.projectType
                        filterVO.startL = it.startL
                        filterVO.startR = it.startR
                        filterVO.endL = it.endL
                        filterVO.endR = it.endR
                        // All fragments get the same filterVO, so every tab uses the same
                        // criteria, not just the visible one.
                        fragments.forEach { fragment ->
                            fragment.setTaskFilter(filterVO)
                        }
                    }
                }.show(supportFragmentManager, TaskFilterDialog::class.java.simpleName)
                // Commits the show transaction at once so that onFilterLoaded can find the dialog
                // by tag; if the commit were still pending, the lookup could miss it and the
                // options would be lost.
                supportFragmentManager.executePendingTransactions()
                // Passing null asks for options without narrowing by a current filter.
                presenter.loadFilterItem(null)
            }
        }
        // tab
        tabs.forEachIndexed { index, _ ->
            fragments.add(TaskCenterFragment.newInstance(index))
        }
        findViewById<ViewPager>(R.id.mViewPager).apply {
            adapter = TabVpAdapter(this@TaskCenterActivity, tabs.toMutableList(), fragments, supportFragmentManager)
        }
        findViewById<ViewPager>(R.id.mViewPager).apply {
            // With four tabs and a limit of four, every page stays attached, so filter and refresh
            // calls reach live fragments.
            offscreenPageLimit = tabs.size
        }
        findViewById<TabLayout>(R.id.mTabLayout).apply {
            setupWithViewPager(this@TaskCenterActivity.findViewById(R.id.mViewPager))
        }
        // search
        findViewById<EditText>(R.id.editSearch).apply {
            singleClick {
                openInputMethod(this@TaskCenterActivity.findViewById<EditText>(R.id.editSearch))
            }
        }
        // Returns true only for the IME search action, which consumes it; any other action returns
        // false and is handled by default.
        findViewById<EditText>(R.id.editSearch).setOnEditorActionListener{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                filterVO.searchValue = findViewById<EditText>(R.id.editSearch).text.toString()
                fragments.forEach { fragment ->
                    fragment.setTaskFilter(filterVO)
                }
                closeInputMethod(findViewById<EditText>(R.id.editSearch))
                true
            } else {
                false
            }
        }
        // clear
        findViewById<IconFontTextView>(R.id.iftClear).apply {
            singleClick {
                // Clearing the text does not change filterVO.searchValue; the filter changes only
                // when the next search action runs.
                this@TaskCenterActivity.findViewById<EditText>(R.id.editSearch).setText("")
            }
        }
        // 默认选中项
        findViewById<ViewPager>(R.id.mViewPager).apply {
            currentItem = intent.getIntExtra("index", 0)
        }
    }

    /**
     * Each fragment gets every result, so each fragment must check the request code itself.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getContentViewLayoutId() = R.layout.activity_task_center

    override fun createPresenter() = TaskCenterPresenter(this, TaskCenterModule())

    override fun onTaskListRefresh(page: PageTaskResponse<TaskVO>) {

    }

    override fun onTaskListLoadMore(page: PageTaskResponse<TaskVO>) {

    }

    override fun onTaskCompleteChangeSuccess(taskId: String) {

    }

    override fun onFilterLoaded(filterItem: ArrayList<ArrayList<SelectedNormalFilter>>) {
        // Group titles passed to the dialog together with the option lists.
        val groupedName: ArrayList<String> = arrayListOf("业务范围", "日期")
        supportFragmentManager.findFragmentByTag(TaskFilterDialog::class.java.simpleName).apply {
            // If the dialog was dismissed before the response arrived, the lookup finds no
            // TaskFilterDialog and the data is dropped.
            if (this is TaskFilterDialog) {
                setupFilterData(filterItem ,groupedName)
            }
        }
    }

    override fun refresh(isLoading: Boolean) {
        fragments.forEach { fragment ->
            fragment.refresh(false)
        }
    }
}
