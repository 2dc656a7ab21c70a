/*
 * Shows a project's approval records as a list and loads further pages when the user pulls up. The
 * project id comes from the fragment arguments and goes to the presenter. The presenter calls back
 * onRecordLoaded with the records and the cursor the request used: a null cursor replaces the
 * list, and any other cursor appends to it. The adapter sits inside a StatusWrapper, which starts
 * on a blank placeholder and is switched to an empty view when no records are held. refresh() from
 * RefreshAgent reloads the first page.
 */
package com.sysator.cicada.cooperate.activity.projectdetail.log

import android.os.Bundle
import android.widget.Space
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.cooperate.activity.projectdetail.RefreshAgent
import com.sysator.cicada.cooperate.activity.projecttask.TaskRecordAdapter
import com.sysator.cicada.cooperate.entity.TaskRecord
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.fragment_coop_project_approval_log.*
import java.util.ArrayList

class ProjectApprovalLogFragment : PresenterFragment<ProjectApprovalLogPresenter>() ,
    ProjectApprovalLogContract.View, RefreshAgent {

    /**
     * isLoading is ignored: every refresh asks for the first page with a null cursor, so the reply
     * replaces the list.
     */
    override fun refresh(isLoading: Boolean) {
        presenter.loadProjectApprovalRecord(projectId, null)
    }

    companion object {

        private const val PROJECT_ID = "project_id"

        /**
         * The id travels in the arguments Bundle so it is restored with the fragment; projectId
         * reads it back lazily.
         */
        fun newInstance(projectId: String): ProjectApprovalLogFragment {
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)

            val fragment = ProjectApprovalLogFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Holds the loaded records; the logId of its last item is the cursor for the next page.
     */
    private var recordAdapter = TaskRecordAdapter(true)

    /**
     * Lazy so rvRecord and the context already exist when initView first touches it.
     */
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            // -2: empty-state view
            addStatusView(-2, GlobeStatusViewHolder
                .globalEmptyHolder(rvRecord)
                .apply {
                    containerView!!.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 80, R.string.icon_no_record)
                    containerView!!.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂时还没有任何记录哦！"
                })
            // -6: blank placeholder shown until the first result arrives
            addStatusView(-6, CacheViewHolder(Space(requireContext())))

            setClient(recordAdapter)
            setCurrentStatus(-6)
        }
    }

    /**
     * Null when no arguments were set; the null is passed to the presenter as is, and the trend
     * button then does nothing.
     */
    private val projectId by lazy {
        arguments?.getString(PROJECT_ID)
    }

    override fun initView() {
        // Only pull-up paging is on; pull-down is disabled and onRefresh below is left empty.
        refreshLayout.setPullRefreshEnable(false)
        refreshLayout.setPullLoadEnable(true)

        rvRecord.layoutManager = LinearLayoutManager(requireContext())
        rvRecord.adapter = statusWrapper

        // First page, requested with a null cursor.
        presenter.loadProjectApprovalRecord(projectId, null)

        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onRefresh(listLoader: AbsRefreshLayout?) {

            }

            override fun onLoading(listLoader: AbsRefreshLayout?) {
                // The cursor is the last shown record's logId; if the last item has logId "L20",
                // that value is sent as lastId. With an empty adapter it falls back to null, and
                // the reply replaces the list.
                presenter.loadProjectApprovalRecord(
                    projectId,
                    recordAdapter.takeIf { recordAdapter.size() > 0 }?.last()?.logId
                )
            }
        })

        btnCaseTinder.singleClick {
            projectId?.let { ProjectTrendDialog.newInstance(it).show(childFragmentManager, ProjectTrendDialog::class.java.simpleName) }
        }

        // Posted so it runs after layout, when the parent NestedScrollView has a measured height.
        // The card's minimum height becomes that height minus 26dp, so a short list still fills
        // the scroll area.
        cardRoot.post {
            if (cardRoot.parent is NestedScrollView) {
                val parent = cardRoot.parent as NestedScrollView
                cardRoot.minHeight = parent.measuredHeight - WindowUtils.dip2Px(26f)
            }
        }
    }

    override fun createPresenter() = ProjectApprovalLogPresenter(this, ProjectApprovalLogModule())

    override fun getLayoutId() = R.layout.fragment_coop_project_approval_log

    override fun showLoadingView(isShow: Boolean) {
        super.showLoadingView(isShow)
        // Ends the pull-up loading indicator once loading stops.
        if (!isShow) refreshLayout.onLoadFinished()
    }

    /**
     * lastId is the cursor this request was sent with, passed back by the presenter; null records
     * leave the list as it was but still run the empty check.
     */
    override fun onRecordLoaded(records: ArrayList<TaskRecord>?, lastId: String?) {
        records?.let {
            if (lastId.isNullOrBlank())
                recordAdapter.refresh(it, null)
            else
                recordAdapter.addAll(it)
        }
        // The empty view (-2) is requested only when the adapter holds no records, such as a first
        // page with zero items.
        statusWrapper.setCurrentStatusIf(-2) { recordAdapter.size() == 0 }
    }

}
