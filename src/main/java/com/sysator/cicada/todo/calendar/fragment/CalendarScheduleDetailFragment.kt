/*
 * Shows one day's calendar events in a RecyclerView whose adapter is wrapped in a StatusWrapper,
 * so the list can switch to an empty view or a retry view. onResume and the retry button ask the
 * presenter for the day built from the Calendar argument. The answer comes back through
 * responseDayCalendar, which refreshes the inner adapter and then picks the empty status. The
 * fragment must be built through newInstance so the Calendar argument exists before anything reads
 * it. Network errors go to the host WeekCalendarActivity instead of the base handler.
 */
package com.sysator.cicada.todo.calendar.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.calendar.Calendar
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.StatusWrapper
import com.sysator.cicada.GlobeStatusViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.cooperate.activity.projectdetail.ProjectDetailInterceptor
import com.sysator.cicada.todo.calendar.week.CalendarTimeUtils
import com.sysator.cicada.todo.calendar.week.WeekCalendarActivity
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.fragment_calendar_schedule_detail.view.*
import kotlinx.android.synthetic.main.item_calendar_info.view.*

/**
 * 描述: 日历某一天的详情，包含日历列表和空数据，还有拉取失败，
 *      重新请求等状态
 */
class CalendarScheduleDetailFragment :
    PresenterFragment<CalendarScheduleDetailContract.Presenter>(),
    CalendarScheduleDetailContract.View {

    companion object {
        private const val KEY_CALENDAR = "calendar"
        /**
         * Stores the Calendar as a Serializable under KEY_CALENDAR; the lazy calendar property
         * reads it back, and without this argument the first read fails on arguments!!.
         */
        fun newInstance(data: Calendar): CalendarScheduleDetailFragment {
            val calendarScheduleDetailFragment = CalendarScheduleDetailFragment()
            val bundle = Bundle()
            bundle.putSerializable(KEY_CALENDAR, data)
            calendarScheduleDetailFragment.arguments = bundle
            return calendarScheduleDetailFragment
        }
    }

    // The presenter gets this fragment as its view and a new module for the network call.
    override fun createPresenter(): CalendarScheduleDetailContract.Presenter {
        return CalendarScheduleDetailPresenter(
            this,
            CalendarScheduleDetailModule()
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_calendar_schedule_detail
    }

    // Wraps the lazy item adapter in a StatusWrapper with two extra views: key -2 for empty data
    // and key -5 for a failed load.
    override fun initView() {
        with(requireView().recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = StatusWrapper<CacheViewHolder>().apply {
                setClient(this@CalendarScheduleDetailFragment.adapter)
                // The key -2 must match the key that responseDayCalendar passes to
                // setCurrentStatusIf, or the empty view never shows.
                addStatusView(
                    -2,
                    GlobeStatusViewHolder.globalEmptyHolder(requireView().recyclerView)
                        .apply {
                            containerView.findViewById<IconFontTextView>(R.id.iftEmpty).setIcon(
                                0,
                                70, R.string.icon_no_data
                            )
                            containerView.findViewById<TextView>(R.id.txtEmptyMessage).text = "暂无数据"
                        })
                // 失败重试的页面
                addStatusView(
                    -5,
                    GlobeStatusViewHolder.globalSingleActionHolder2(requireView().recyclerView)
                        .apply {
                            containerView.findViewById<IconFontTextView>(R.id.iftStatus).setIcon(
                                0, 70,
                                R.string.icon_network_error
                            )
                            containerView.findViewById<TextView>(R.id.txtActionMessage).text =
                                getString(R.string.network_error)
                            containerView.findViewById<Button>(R.id.txtAction).text = getString(R.string.retry_loading)
                            // Retry sends the same day request that onResume sends.
                            containerView.findViewById<Button>(R.id.txtAction).singleClick {
                                presenter.getDayCalendar(calendar.formatCalendarString())
                            }
                        })
            }
        }
    }

    // Read once on first use; it sets the requested day and the day passed to the time formatting
    // for every row.
    val calendar by lazy { arguments!!.getSerializable(KEY_CALENDAR) as Calendar }

    // Lazy, so initView and responseDayCalendar work on the same adapter instance that holds the
    // CalendarEventInfo items.
    private val adapter by lazy {
        object :
            AutoRefreshAdapter<CacheViewHolder, CalendarEventInfo>() {

            override fun onCreateViewHolder(
                parent: ViewGroup,
                viewType: Int
            ): CacheViewHolder {
                return CacheViewHolder(
                    LayoutInflater.from(context)
                        .inflate(R.layout.item_calendar_info, parent, false)
                )
                    .apply {
                        // The icon is set once per holder; only its colour changes on each bind.
                        containerView.iftCompleteStatus
                            .setIcon(0, 14, R.string.icon_circular)
                    }
            }

            override fun onBindViewHolder(
                holder: CacheViewHolder,
                position: Int
            ) {
                // The click listener below captures this item, so each row opens the event it
                // shows.
                val data = get(position)
                holder.containerView.txtTitleName.text = data.title
                // An empty user name is shown as "无".
                holder.containerView.txtName.text =
                    (if (data.userName!!.isNotEmpty()) data.userName else "无") ?: "无"
                // getColor returns a colour resource id, which ContextCompat turns into the actual
                // colour value.
                holder.containerView.iftCompleteStatus.setTextColor(
                    ContextCompat.getColor(context!!, getColor(data.calendarColor))
                )
                // The year, month and day come from this fragment's Calendar, not from the event,
                // so each row is formatted for the day being viewed.
                holder.containerView.txtTime.text = CalendarTimeUtils.getShowTime(
                    data.startTime,
                    data.endTime,
                    calendar.year,
                    calendar.month,
                    calendar.day,
                    data.eventType
                )
                // Hides the spacer under the last row only; for example, with 3 items, position 2
                // gets GONE.
                holder.containerView.viewSpace.visibility =
                    if (position == itemCount - 1) View.GONE else View.VISIBLE

                // Both branches use request code 5379; the first branch needs the host to be a
                // WeekCalendarActivity.
                holder.itemView.singleClick {
                    // A taskId of "0" opens the event detail through CalendarActivity by event id;
                    // any other taskId opens the project task detail with caseId and taskId.
                    if (data.taskId == "0") {
                        (activity as WeekCalendarActivity).startActivityWithTransition(
                            CalendarActivity
                                .openTaskDetail(activityOrThrowable, data.id), 5379
                        )
                    } else {
                        ProjectDetailInterceptor.goTaskDetailActivity(
                            activityOrThrowable,
                            data.caseId, "", data.taskId, true, 5379
                        )
                    }
                }
            }

        }
    }

    // The items are refreshed first, so the emptiness check below sees the new results. For
    // example, an empty results list shows the -2 view, and three results show the list.
    override fun responseDayCalendar(calendarEventBean: CalendarEventBean) {

        adapter.refresh(calendarEventBean.results, null)
        requireView().recyclerView?.let { recyclerView ->
            recyclerView.adapter?.let {
                var adapter: RecyclerView.Adapter<*>? = it
                // Walks down through wrapper adapters until it reaches a StatusWrapper or an
                // adapter that is not a wrapper; if the walk ends on a non-wrapper, the cast below
                // fails and it throws.
                while (adapter is AbsAdapterWrapper<*> && adapter !is StatusWrapper<*>) {
                    adapter = adapter.wrappedAdapter
                }
                (adapter as? StatusWrapper<*>
                    ?: throw IllegalStateException("there are less than 1 ${StatusWrapper::class} instance"))
                    ?.setCurrentStatusIf(-2) { _ -> this.adapter.isEmpty() }
            }
        }
    }

    // Requests the day on every resume, so the list reloads after returning from a detail screen.
    override fun onResume() {
        super.onResume()
        presenter.getDayCalendar(calendar.formatCalendarString())
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

    }

    // Network errors are handed to the host only when it is a WeekCalendarActivity and are not
    // shown otherwise; every other error, including null, goes to the base showError.
    override fun showError(t: Throwable?) {
        if (t != null && t.isNetWorkError()) {
            if (activity is WeekCalendarActivity) {
                (activity as WeekCalendarActivity).showError(t)
            }
        } else super.showError(t)
    }

    // The mapping is reversed: 9 gives color1, 1 gives color9 and 10 gives color0. Any value
    // outside 1..10 gives color0 too.
    private fun getColor(calendarColor: Int): Int {
        return when (9 - calendarColor) {
            0 -> R.color.color1_927dff
            1 -> R.color.color2_3195e9
            2 -> R.color.color3_26bed1
            3 -> R.color.color4_24b796
            4 -> R.color.color5_ecc15b
            5 -> R.color.color6_3fc22e
            6 -> R.color.color7_ffa64f
            7 -> R.color.color8_ff7da5
            8 -> R.color.color9_ff7d7d
            else -> R.color.color0_e7ebf3
        }
    }
}
