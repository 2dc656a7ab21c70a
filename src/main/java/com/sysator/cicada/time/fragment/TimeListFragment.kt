/*
 * Shows one project's timing records as a date-grouped list, with pull-to-refresh, load-more and a
 * header showing the total time. The presenter loads pages and calls back getTimeList, which
 * replaces the groups, or getMoreTimeList, which appends them and merges a date group split across
 * two pages. A status wrapper around the adapter swaps in a loading, empty or network-error view
 * while the list has no data. Tapping an item opens a menu to view, edit or delete it. Every path
 * reads and changes the adapter's responseBean by group and child index.
 */
package com.sysator.cicada.time.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Space
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import cn.appsdream.nestrefresh.base.OnPullListener

import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.lawcase.OnProjectStatusChangedListener
import com.sysator.cicada.singleClick
import com.sysator.cicada.cooperate.activity.projectdetail.time.EditTimeActivity
import com.sysator.cicada.cooperate.activity.projectdetail.time.TimeDetailActivity
import com.sysator.cicada.time.ResponseTaskBean
import com.sysator.cicada.time.ResponseTimeBean
import com.sysator.cicada.time.list.work.ITimeListItemOperation
import com.sysator.cicada.time.list.work.TimeListAdapter
import com.sysator.cicada.utils.TimeTransformationUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.view.refresh.RefreshLayout

import kotlinx.android.synthetic.main.fragment_time_list.*

class TimeListFragment : PresenterFragment<TimeListFContract.Presenter>(), TimeListFContract.View, OnProjectStatusChangedListener, ITimeListItemOperation {

    companion object {
        /**
         * Request code passed to startActivityForResult when opening the edit screen.
         */
        private const val RESQULT_EDIT_CODE = 0x112
        private const val PROJECT_ID = "project_id"
        /**
         * The project id goes into the fragment arguments, so it is restored when the system
         * recreates the fragment.
         */
        fun newInstance(projectId: String): TimeListFragment {
            val fragment = TimeListFragment()
            val bundle = Bundle()
            bundle.putString(PROJECT_ID, projectId)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Read lazily, after the arguments are attached; a missing argument gives an empty string
    // rather than null.
    private val projectId: String by lazy { arguments?.getString(PROJECT_ID) ?: "" }

    private var isFirstInit: Boolean = true
    override fun getLayoutId(): Int = R.layout.fragment_time_list


    // Touches projectId, so the arguments must already be set when the presenter is created.
    override fun createPresenter(): TimeListFContract.Presenter = TimeListFPresenter(this, TimeListFModule(), projectId)

    override fun initView() {
        // Loads a custom font from the assets folder for the total-time figure.
        tvTodayTime.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf");
        timeTitle.text = "累计计时"
        iftTime.setIcon(0, 21, R.string.icon_todo)
        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = statusWrapper
        }
        // A pull to refresh reloads the first page through getTimeList. Reaching the end asks for
        // the next page through getTimeListMore.
        refreshLayout.setPullLoadEnable(true)
        refreshLayout.setOnLoadingListener(object : OnPullListener {
            override fun onLoading(listLoader: AbsRefreshLayout?) {
                presenter.getTimeListMore()
            }

            override fun onRefresh(listLoader: AbsRefreshLayout?) {
                presenter.getTimeList()
            }

        })
    }

    // Uses context!!, so the first access throws if the fragment is not attached. In practice the
    // first access comes from statusWrapper in initView.
    val adapter: TimeListAdapter by lazy { TimeListAdapter(context!!, this, true, false) }

    // With force set, the list is cleared and redrawn before the status is applied. Otherwise the
    // status change is guarded by a check that the list is empty.
    internal fun showStatus(status: Int, force: Boolean) {
        if (force) {
            adapter.responseBean.clear()
            adapter.notifyDataSetChanged()
        }
        statusWrapper.setCurrentStatusIf(status) { adapter.responseBean.isEmpty() }
    }

    // Returns early when the fragment is not attached. Statuses 2, 3 and 6 show the badge: 2 uses
    // the stop icon, 6 the approving icon, and 3 the archive icon. Any other status hides the
    // badge.
    override fun onStatusChanged(newStatus: Int) {
        if (isDetached || !isAdded) return
        val isCheckStatus = newStatus == 2 || newStatus == 3 || newStatus == 6
        imgStatus?.visibility = if (isCheckStatus) View.VISIBLE else View.GONE
        imgStatus?.setImageResource(
                when (newStatus) {
                    2 -> R.drawable.icon_status_stop
                    6 -> R.drawable.icon_status_approving
                    else -> R.drawable.icon_status_archive
                }
        )

    }

    // Status codes used in this class: -5 is the network-error view with a retry button, -2 is the
    // empty view, and -3 is a blank Space. The wrapper starts on -3.
    private val statusWrapper: StatusWrapper<CacheViewHolder> by lazy {
        StatusWrapper<CacheViewHolder>().apply {
            setClient(adapter)
            addStatusView(-5, GlobeStatusViewHolder.globalSingleActionHolder2(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(0, 70, getString(R.string.icon_network_error))
                containerView.findViewById<TextView>(R.id.txtActionMessage).text = getString(R.string.network_error)
                containerView.findViewById<TextView>(R.id.txtAction).apply {
                    text = getString(R.string.retry_loading)
                    singleClick {
                        // A retry switches back to the blank view, then reloads the first page.
                        showStatus(-3, false)
                        presenter.getTimeList()
                    }
                }
            })

            addStatusView(-2, GlobeStatusViewHolder.globalEmptyHolder(recyclerView).apply {
                containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(0, 70, getString(R.string.icon_no_template))
                containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "没有相关记录~"
            })

            addStatusView(-3, CacheViewHolder(Space(activity)))
            setCurrentStatus(-3)

        }
    }

    // The menu index follows the order given to setItems: 0 views, 1 edits, 2 deletes. Viewing and
    // deleting cast the child to ResponseTaskBean to read its timingId.
    override fun clickTimeOperation(groupPosition: Int, childPosition: Int, isOwner: Boolean, isSupper: Boolean) {
        val window = BottomActionPopupWindow(context!!).apply {
            setItems(arrayListOf("查看详情", "编辑计时", "删除计时"))
            setItemCheckedListener { index ->
                when (index) {
                    0 -> context.startActivity(TimeDetailActivity.buildIntent(context, (adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))
                    1 -> {
                        val item = (adapter.responseBean[groupPosition].timeList[childPosition])
                        // The result comes back in onActivityResult, which expects the group and
                        // child positions as extras.
                        startActivityForResult(EditTimeActivity.buildEditIntent(context, item), RESQULT_EDIT_CODE)
                    }
                    2 -> {
                        val dialog = TitleAndMessageDialog.newInstance("提示", "计时删除后不可恢复，确定删除？", "删除", "取消")
                        dialog.setOnClickListener(DialogInterface.OnClickListener { _, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Both positions go to the presenter along with the id, so the
                                // same entry can be removed later through deleatTime.
                                presenter.deleatTimes(groupPosition, childPosition, arrayListOf((adapter.responseBean[groupPosition].timeList[childPosition] as ResponseTaskBean).timingId))
                            }
                        })
                        dialog.show(childFragmentManager, null)
                    }
                }
            }
        }
        window.show(recyclerView)
    }

    override fun deleatTime(group: Int, child: Int) {
        // Only the child is removed, so a group can be left with no entries. The whole list is
        // then redrawn.
        adapter.responseBean[group].timeList.removeAt(child)
        adapter.notifyDataSetChanged()
    }

    override fun getTimeList(data: ResponseTimeBean) {
        // cumulativeHour is passed as a seconds value and formatted as hours and minutes.
        this.tvTodayTime?.text = TimeTransformationUtils.secondToHM(data.cumulativeHour.toString())
        // Replaces the group list outright, so any pages loaded earlier are dropped.
        adapter.responseBean = data.result
        adapter.notifyDataSetChanged()
        // Goes to the empty view (-2) only if the new result has no groups.
        showStatus(-2, false)
    }

    override fun getMoreTimeList(data: ResponseTimeBean) {
        if(data.result.isNotEmpty() && adapter.responseBean.isNotEmpty()){
            // Page boundaries can cut one date in two. For example, page 1 ends with date D
            // holding 3 entries and page 2 starts with D holding 2. The last group then gets all 5
            // entries, and page 2's remaining groups are appended. If either list is empty,
            // nothing changes.
            if(adapter.responseBean[adapter.responseBean.size-1].createDate == data.result[0].createDate){
                adapter.responseBean[adapter.responseBean.size-1].timeList.addAll(data.result[0].timeList)
                if(data.result.size > 1){
                    (1 until data.result.size).forEach { adapter.responseBean.add(data.result[it])  }
                }
            }else{
                adapter.responseBean.addAll(data.result)
            }
            adapter.notifyDataSetChanged()
        }
    }

    override fun showLoadingView(show: Boolean) {
        // The full-screen loader is suppressed while the refresh or load-more indicator is already
        // showing, so two spinners never appear at once.
        val showLoading = if(show){
            if(refreshLayout?.isRefreshing == true || refreshLayout?.isLoadingMore == true){
                false
            }else{
                show
            }
        }else{
            false
        }
        super.showLoadingView(showLoading)
        if(!show){
            // Every hide request also ends the pull or load-more animation.
            refreshLayout?.onLoadFinished()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The edit screen must return group_position, child_position and time_bean. If any of them
        // is missing, the list stays as it is.
        if(resultCode != Activity.RESULT_OK) return
        val position = data?.getIntExtra("group_position", -1)
        val childPosition = data?.getIntExtra("child_position", -1)
        val responseBean = data?.getParcelableExtra<ResponseTaskBean>("time_bean")
        if(position != -1
                && position != null
                && childPosition != -1
                && childPosition != null
                && responseBean != null
        ){
            // Replaces the edited entry in place and redraws only its group.
            adapter.responseBean[position].timeList[childPosition] = responseBean
            adapter.changeGroup(position)
        }
    }

}
