/*
 * Drives a month and year calendar screen: it listens to a CalendarView and hands month, year and
 * filter changes to a presenter. The presenter answers through remarkMonthCalendar,
 * remarkYearCalendar, responseFilterInfo and responseCalendarConfig, which mark dates or show the
 * filter popup. selectYear, selectTime and calendarBean record the period on screen, and later
 * reloads read them. The title and action icons belong to the host activity, so they are looked up
 * there and hidden or shown depending on whether the year grid is open. Screens opened with
 * REQUEST_REFRESH make the month marks reload when they return.
 */
package com.sysator.cicada.todo.calendar.new_

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.calendar.Calendar
import com.example.calendar.CalendarView
import com.sysator.cicada.R
import com.sysator.cicada.singleClick
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.task.create.CreateTaskActivity
import com.sysator.cicada.todo.calendar.CalendarBook
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.RequestMonthCalendarBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean
import com.sysator.cicada.todo.calendar.filter.CalendarOperationPopWindow
import com.sysator.cicada.todo.calendar.week.WeekCalendarActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.fragment_calendar.*
import org.joda.time.DateTime

class CalendarFragment : PresenterFragment<CalendarContract.Presenter>(), CalendarContract.View,
    View.OnClickListener {
    /**
     * The presenter is seeded with currentTime, the month that was current when the fragment was
     * built.
     */
    override fun createPresenter(): CalendarContract.Presenter = CalendarPresenter(
        this,
        CalendarModule(), currentTime
    )

    /**
     * Both strings come from the local time, and the month is zero-padded, so month 3 gives the
     * suffix "-03".
     */
    val currentYear = DateTime.now().toLocalDateTime().toString("yyyy")

    val currentTime =
        DateTime.now().toLocalDateTime().toString("yyyy-MM")

    /**
     * After the first month change, onMonthChange writes an unpadded month, so month 3 then gives
     * "-3" instead of "-03".
     */
    var selectYear = currentYear
    var selectTime = currentTime

    /**
     * Lazy, so the popup is built on the first responseFilterInfo, after calendarView exists to
     * anchor it.
     */
    private val filterPopWindow: CalendarOperationPopWindow by lazy {
        createFilterWindow()
    }

    companion object {
        private const val REQUEST_REFRESH = 1
    }

    private var calendarBean: RequestMonthCalendarBean? = null
    override fun getLayoutId(): Int = R.layout.fragment_calendar

    override fun initView() {
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // A tap opens the week view for the tapped day with the presenter's checked
                // calendar books; a selection made by scrolling only updates the title.
                if (isClick) {

                    startActivityWithTransition(
                        WeekCalendarActivity.newInstance(
                            context!!,
                            calendar, presenter.getCheckedCalendarBook()
                        )
                    )
                } else {
                    // The title reads "year.month" with an unpadded month, for example "Y.3".
                    activityOrThrowable.findViewById<TextView>(R.id.txtTitle).text = "${calendar.year}.${calendar.month}"
                }
            }

            override fun onCalendarOutOfRange(calendar: Calendar) {

            }

        })
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            // Keeps the visible month in the fragment's state so that refreshData, the filter
            // popup and onActivityResult request the same month the user is viewing.
            override fun onMonthChange(year: Int, month: Int) {
                selectYear = year.toString()
                selectTime = "${year}-$month"
                calendarBean = RequestMonthCalendarBean("${year}-$month")
                presenter.getMonthRemark(calendarBean!!.monthDate)
                activityOrThrowable.findViewById<TextView>(R.id.txtTitle).text = "${year}.${month}"

            }

        })

        // Fires while paging the year grid; the title shows just the year and that year's marks
        // are fetched.
        calendarView.setOnYearChangeListener { year ->
            selectYear = year.toString()
            activityOrThrowable.findViewById<TextView>(R.id.txtTitle).text = selectYear
            presenter.getYearRemark(year.toString())
        }

        // The isYearView argument is ignored; visibility is decided by reading
        // isYearSelectLayoutVisible from the activity's calendarView.
        calendarView.setOnYearViewChangeListener { isYearView ->

            if (activityOrThrowable.calendarView.isYearSelectLayoutVisible) {
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.GONE
                activityOrThrowable.iftFloatingAction.visibility = View.GONE
            } else {
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.VISIBLE
                activityOrThrowable.iftFloatingAction.visibility = View.VISIBLE
            }
        }

        calendarView.setOnCalendarLongClickListener(object :
            CalendarView.OnCalendarLongClickListener {
            override fun onCalendarLongClick(calendar: Calendar?) {

            }

            override fun onCalendarLongClickOutOfRange(calendar: Calendar?) {

            }

        }, true)

        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))
        // Opens a two-item bottom menu: item 0 creates a task and item 1 creates a schedule
        // starting now. Both use REQUEST_REFRESH so that onActivityResult reloads the month.
        iftFloatingAction.singleClick {
            BottomActionPopupWindow(it.context).apply {
                setItems(arrayListOf("添加任务", "添加日程"))
                setItemCheckedListener {
                    when (it) {
                        0 -> {
                            startActivityWithTransition(
                                CreateTaskActivity.newIntent(activityOrThrowable),
                                REQUEST_REFRESH
                            )
                        }

                        1 -> {
                            startActivityWithTransition(
                                CalendarActivity.openNewTask(
                                    activityOrThrowable,
                                    DateTime.now()
                                ),
                                REQUEST_REFRESH
                            )
                        }

                        else -> {

                        }
                    }
                }
                show(activityOrThrowable.calendarView)
            }


        }
    }

    /**
     * Unlike the action-icon path in onClick, this call passes a second argument of true.
     */
    fun requestFilter() {
        presenter.getFilterInfo(false, true)
    }

    /**
     * The popup is attached to calendarView; when a filter is picked it is stored with the current
     * selectTime.
     */
    private fun createFilterWindow(): CalendarOperationPopWindow = CalendarOperationPopWindow
        .newInstance(calendarView as ViewGroup)
        .also { calendarOperationPopWindow ->
            calendarOperationPopWindow.onDismissListener = android.widget.PopupWindow.OnDismissListener {
            }
            calendarOperationPopWindow.filterSelectedListener = (object :
                CalendarOperationPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: ArrayList<CalendarBook>) {
                    // The presenter is expected to answer through responseCalendarConfig, which
                    // wipes the month marks.
                    presenter.putCalendarConfig(selectTime, CalendarConfigBean(filter))

                }


            })
        }

    override fun responseCalendarConfig() {
        calendarView.clearMonthSchemeDate()
    }

    /**
     * When the fragment is shown again, the shared action icons are re-synced with the year grid
     * state, because another fragment may have changed them. The floating button is not touched
     * here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            if (activityOrThrowable.calendarView.isYearSelectLayoutVisible) {
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.GONE
            } else {
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.VISIBLE
            }
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {

        super.onResume()
    }

    /**
     * The safe call allows this to run while the view is absent. The fallback to selectTime covers
     * the case where no month change has yet created calendarBean.
     */
    fun refreshData() {
        calendarView?.clearMonthSchemeDate()
        presenter.getMonthRemark(calendarBean?.monthDate ?: selectTime)
    }

    /**
     * Converts dash-separated day strings into year-grid marks. Only strings with exactly three
     * parts are used, and others are skipped. The key is the string with its dashes removed, so
     * "Y-M-D" becomes "YMD".
     */
    override fun remarkYearCalendar(yearRemarks: ArrayList<String>) {
        val map = hashMapOf<String, Calendar>()
        yearRemarks.forEach {
            val split = it.split("-")
            if (split.size == 3) {
                val t = it.replace("-", "")
                val calendar = Calendar()
                // toInt throws NumberFormatException if any part is not numeric, which aborts the
                // whole batch.
                calendar.year = split[0].toInt()
                calendar.month = split[1].toInt()
                calendar.day = split[2].toInt()
                map[t] = calendar
            }
        }

        calendarView.addSchemeDate(
            map
        )
    }

    override fun remarkMonthCalendar(calendarMap: HashMap<String, Calendar>) {
        calendarView?.addMonthSchemeDate(
            calendarMap
        )
    }

    /**
     * Every response opens the popup. Month marks are reloaded only when the flag asks for it,
     * using the same fallback as refreshData.
     */
    override fun responseFilterInfo(filters: ArrayList<CalendarFilterBean>, isShowAndRefresh: Boolean) {
        filterPopWindow
            .setFilter(filters)
            .show()
        if (isShowAndRefresh) {
            presenter.getMonthRemark(calendarBean?.monthDate ?: selectTime)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iftActionSecond -> {
                presenter.getFilterInfo(false)
            }

            // Opens the year grid at selectYear and fetches that year's marks. The first two icons
            // are hidden so they cannot act while the grid covers the month view.
            R.id.iftActionFirst -> {
                presenter.getYearRemark(selectYear)
                calendarView.showYearSelectLayout(selectYear.toInt())
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.GONE
                activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.GONE
                activityOrThrowable.findViewById<TextView>(R.id.txtTitle).text = selectYear
            }
            // This icon has two roles: if the year grid is open it closes the grid and jumps to
            // today; otherwise it opens the week view for today.
            R.id.iftActionThird -> {
                if (calendarView.isYearSelectLayoutVisible) {

                    calendarView.closeYearSelectLayout()
                    calendarView.scrollToCurrent()
                    activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionFirst).visibility = View.VISIBLE
                    activityOrThrowable.findViewById<IconFontTextView>(R.id.iftActionSecond).visibility = View.VISIBLE
                    // The title is rebuilt from selectTime, with each dash turned into a dot.
                    activityOrThrowable.findViewById<TextView>(R.id.txtTitle).text = selectTime.replace("-", ".")

                } else {
                    val calendar = Calendar()
                    calendar.year = calendarView.curYear
                    calendar.month = calendarView.curMonth
                    calendar.day = calendarView.curDay

                    startActivityWithTransition(
                        WeekCalendarActivity.newInstance(
                            context!!,
                            calendar, presenter.getCheckedCalendarBook()
                        )
                    )
                }
            }
            else -> {

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A reload happens only if the month has changed at least once, because calendarBean stays
        // null until then.
        if (requestCode == REQUEST_REFRESH) {
            if (calendarBean != null) {
                presenter.getMonthRemark(calendarBean!!.monthDate)
            }
        }
        // Each of these three request codes re-fetches filter info without the extra argument that
        // requestFilter passes.
        when (requestCode) {
            5376 -> {
                presenter.getFilterInfo(false)
            }
            5377 -> {
                presenter.getFilterInfo(false)
            }
            5378 -> {
                presenter.getFilterInfo(false)
            }
        }

    }

}
