/*
 * Shows a conflict report during project creation and lets the user go on to the next step.
 * newInstance packs the project data and the scope into the arguments, and the presenter is built
 * from that project data. The report arrives through showConflict, which fills the adapter and
 * updates the status wrapper. Tapping a child row asks the presenter for that entry and opens its
 * detail screen, while the right header action adds the next fragment to the container. The
 * adapter and status wrapper are lazy and linked, so both are built the first time initView
 * attaches them.
 */
package com.sysator.cicada.lawcase.create.conflict

import android.os.Bundle
import android.widget.Space

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.project.perfect.PerfectProjectFragment
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.approval.create.ProjectCreateTempBean
import com.sysator.cicada.utils.ActivityUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

/**
 * 立项的一些需要先分析利冲
 */
@Deprecated("unused")
class ConflictFragment : PresenterFragment<ConflictContract.Presenter>(), ConflictContract.View {

    companion object {

        private const val PROJECT_SCOPE = "projectScope"

        private const val EXTRA_PROJECT_INFO = "project"

        fun newInstance(projectInfo: ProjectCreateTempBean, projectScope: String?): ConflictFragment {
            val fragment = ConflictFragment()
            val bundle = Bundle()
            bundle.putString(PROJECT_SCOPE, projectScope)
            bundle.putParcelable(EXTRA_PROJECT_INFO, projectInfo)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val layoutId = R.layout.fragment_conflict

    override fun getLayoutId() = layoutId

    /**
     * Falls back to an empty ProjectCreateTempBean when the arguments lack the project, so later
     * code never sees null here.
     */
    internal val projectInfo: ProjectCreateTempBean by lazy {
        arguments?.getParcelable(EXTRA_PROJECT_INFO)
            ?: ProjectCreateTempBean()
    }

    private val adapter by lazy {
        // The scope here comes from projectInfo, not from the PROJECT_SCOPE argument, and defaults
        // to an empty string.
        ConflictAdapter(activityOrThrowable, projectInfo.projectScope ?: "").apply {
            setOnChildClickListener { groupPosition, childPosition ->
                try {
                    // A null result opens nothing. The activity check keeps the cast below from
                    // failing once the fragment has no activity.
                    presenter.getConflictDetail(groupPosition, childPosition)?.let { detailInfo ->
                        if (activity != null) {
                            startActivityWithTransition(
                                ConflictDetailActivity.open(
                                    activity as FragmentActivity,
                                    detailInfo
                                )
                            )
                        }
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    private val statusWrapper by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)

            // Status -3 uses an empty Space holder, and it is also the status set first, below.
            addStatusView(
                -3,
                CacheViewHolder(Space(activity))
            )

            addStatusView(
                -5,
                GlobeStatusViewHolder.globalNetworkError(requireView().findViewById(R.id.recyclerView))
            )

            currentStatus = -3
        }
    }

    override fun initView() {
        requireView().findViewById<IconFontTextView>(
            R.id.iftActionLeft
        ).apply {
            setIcon(
                0,
                14,
                R.string.icon_left_allow
            )

            singleClick {
                activity?.onBackPressed()
            }
        }

        requireView().findViewById<IconFontTextView>(
            R.id.iftTitle
        ).apply {
            text = "利冲报告"
        }

        requireView().findViewById<IconFontTextView>(
            R.id.iftActionRight
        ).apply {
            text = "下一步"
            activity?.let {
                setTextColor(
                    ContextCompat.getColor(
                        it,
                        R.color.colorAccent
                    )
                )
            }
            singleClick {

                try {
                    // The scope handed on is the raw PROJECT_SCOPE argument, which may be null,
                    // not projectInfo's scope.
                    ActivityUtils.add(
                        fragmentManager,
                        R.id.fragment_container,
                        PerfectProjectFragment.newInstance(
                            presenter.getProjectInfo(),
                            arguments?.getString(
                                PROJECT_SCOPE
                            )
                        ),
                        ""
                    )
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }

        requireView().findViewById<RecyclerView>(
            R.id.recyclerView
        ).apply {
            layoutManager = LinearLayoutManager(activity)
            // The list is given the status wrapper, which has the conflict adapter as its client;
            // this first access builds both lazy objects.
            adapter = statusWrapper
        }
    }

    override fun createPresenter() = ConflictPresenter(this, ConflictModule(), projectInfo)

    override fun showConflict(conflictBean: ConflictBean) {
        // The adapter only receives a new bean reference, so it must be told that its data changed
        // before the rows refresh.
        adapter.conflictBean = conflictBean
        adapter.notifyDataSetChanged()
        statusWrapper.setCurrentStatusIf(-3) {
            false
        }
    }

    override fun showError(t: Throwable?) {
        // Only network errors switch the list to the -5 status, whose holder is the global
        // network-error view; any other error, including null, goes to the base class handling.
        if (t?.isNetWorkError() == true) {
            statusWrapper.setCurrentStatus(-5)
        } else {
            super.showError(t)
        }
    }
}
