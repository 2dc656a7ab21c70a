/*
 * Shows a project's conflict report in a RecyclerView, with the ConflictAdapter wrapped by a
 * StatusWrapper that can swap in status views. There are two ways to open it. newInstance passes
 * the project info on to ConflictPresenter. newInstanceForDirectShowConflictInfo parks a ready
 * ConflictBean in the static vo, and initView then renders that bean at once and hands it to the
 * presenter. Data reaches the screen through showConflict and failures through showError; tapping
 * a child row opens ConflictDetailActivity for that entry.
 */
package com.sysator.cicada.lawcase.create.project.conflict

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Space

import androidx.recyclerview.widget.LinearLayoutManager

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.lawcase.create.conflict.ConflictAdapter
import com.sysator.cicada.lawcase.create.conflict.ConflictBean
import com.sysator.cicada.lawcase.create.conflict.ConflictDetailActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import kotlinx.android.synthetic.main.fragment_conflict.*

/**
 * 利冲报告
 *
 */
class ConflictActivity : PresenterActivity<ConflictContract.Presenter>(), ConflictContract.View {

    // Direct mode puts no project extra on the Intent, so a missing extra falls back to an empty
    // ProjectCreateTempBean.
    private val projectInfo by lazy {
        intent.getParcelableExtra<ProjectCreateTempBean>(EXTRA_PROJECT_INFO) ?: ProjectCreateTempBean()
    }

    private val projectScope by lazy {
        // Without the extra the scope defaults to "3", and this value is what the adapter
        // receives.
        intent.getStringExtra(PROJECT_SCOPE) ?: "3"
    }

    private val adapter: ConflictAdapter by lazy {
        ConflictAdapter(this, projectScope).apply {
            setOnChildClickListener { groupPosition, childPosition ->
                try {
                    presenter.getConflictDetail(groupPosition, childPosition)?.let {
                        startActivityWithTransition(ConflictDetailActivity.open(this@ConflictActivity, it))
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    // Reads the synthetic recyclerView, so it must not be touched before the layout is set;
    // initView is its first use here. It starts at status -3, which is registered to a bare Space,
    // while status -5 holds the network error view.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-3, CacheViewHolder(Space(this@ConflictActivity)))
            addStatusView(-5, GlobeStatusViewHolder.globalNetworkError(recyclerView as ViewGroup))
            setCurrentStatus(-3)
        }
    }

    private val showDirect by lazy {
        intent?.getBooleanExtra(SHOW_DIRECT, false) ?: false
    }

    override fun createPresenter(): ConflictContract.Presenter {
        return ConflictPresenter(this, ConflictModule(), projectInfo, showDirect)
    }


    override fun getContentViewLayoutId() = R.layout.fragment_conflict

    override fun initView() {

        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick {
                onBackPressed()
            }
        }

        iftTitle.text = "利冲报告"

        iftActionRight.visibility = View.GONE

        // RecyclerView
        recyclerView.apply {
            layoutManager = LinearLayoutManager(this@ConflictActivity)
            adapter = statusWrapper
        }

        // vo is set only by newInstanceForDirectShowConflictInfo and is cleared in onDestroy, so
        // it is null unless that factory ran before this launch.
        if (showDirect) {
            vo?.let {
                showConflict(it)
                presenter.setupConflictBean(it)
            }
        }


    }

    override fun showConflict(conflictBean: ConflictBean) {
        adapter.conflictBean = conflictBean
        adapter.notifyDataSetChanged()
        statusWrapper.setCurrentStatusIf(-3) { false }

    }

    companion object {
        private const val EXTRA_PROJECT_INFO = "project"
        private const val PROJECT_SCOPE = "projectScope"
        private const val SHOW_DIRECT = "show_direct"

        /**
         * A static hand-off slot, so the ConflictBean travels here instead of as an Intent extra.
         */
        private var vo: ConflictBean? = null

        fun newInstance(context: Context, projectInfo: ProjectCreateTempBean, projectScope: String?): Intent {
            return Intent(context, ConflictActivity::class.java).putExtra(PROJECT_SCOPE, projectScope).putExtra(EXTRA_PROJECT_INFO, projectInfo)
        }

        fun newInstanceForDirectShowConflictInfo(context: Context, conflictInfo: ConflictBean, projectScope: String?): Intent {
            vo = conflictInfo
            return Intent(context, ConflictActivity::class.java).putExtra(SHOW_DIRECT, true).putExtra(PROJECT_SCOPE, projectScope)
        }
    }

    // Network errors switch the list to the -5 status view, and null or other errors go to the
    // base handling.
    override fun showError(throwable: Throwable?) {
        if (throwable != null && throwable.isNetWorkError()) {
            statusWrapper.currentStatus = -5
        } else {
            super.showError(throwable)
        }
    }

    // Clears the static bean so it does not outlive this screen.
    override fun onDestroy() {
        vo = null
        super.onDestroy()
    }

}
