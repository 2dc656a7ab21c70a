/*
 * Shows a month calendar above a pager of per-day schedule pages and keeps the two on the same
 * day. The starting Calendar and the CalendarBook list come from the launching intent. The
 * selected day is written to the companion's selectCalendar. A calendar tap moves the pager
 * through CalendarTimeUtils.getPosition, and a page change maps back through getDayByPosition and
 * scrolls the calendar. Filter choices go to the presenter, and presenter callbacks update
 * choiceCalendar, the filter popup, the error state or the current page.
 */
package com.sysator.cicada.todo.calendar.week

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import androidx.viewpager.widget.ViewPager
import com.example.calendar.Calendar
import com.example.calendar.CalendarView
import com.kennyc.view.MultiStateView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.calender.CalendarActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import com.sysator.cicada.task.create.CreateTaskActivity
import com.sysator.cicada.todo.calendar.CalendarBook
import com.sysator.cicada.todo.calendar.CalendarConfigBean
import com.sysator.cicada.todo.calendar.filter.CalendarFilterBean
import com.sysator.cicada.todo.calendar.filter.CalendarOperationPopWindow
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_week_calendar.*
import org.joda.time.DateTime

class WeekCalendarActivity : PresenterActivity<WeekCalendarContract.Presenter>(), WeekCalendarContract.View {
    override fun createPresenter(): WeekCalendarContract.Presenter {
        // The presenter is built from the intent's Calendar, so the KEY_CALENDAR extra must be
        // present by the time this runs.
        return WeekCalendarPresenter(
            this, WeekCalendarModule(), calendar.formatCalendarString()
        )
    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_week_calendar

    companion object {
        private const val KEY_CALENDAR = "calendar"
        private const val KEY_CALENDAR_BOOK = "calendar_books"
        const val REQUEST_REFRESH = 0x1503
        const val REQUEST_CODE_CREATE_SELF_CALENDAR = 0x1500
        const val REQUEST_CODE_EDIT_SELF_CALENDAR = 0x1501
        const val REQUEST_CODE_EDIT_SHARE_CALENDAR = 0x1502
        /**
         * Companion state shared by every instance, set in initView, on calendar taps and on page
         * changes.
         */
        var selectCalendar: Calendar? = null
        /**
         * The Calendar is read back with getSerializableExtra and the books with
         * getParcelableArrayListExtra, so both types must support those forms.
         */
        fun newInstance(context: Context, calendar: Calendar, calendarBooks: ArrayList<CalendarBook>) =
            Intent(context, WeekCalendarActivity::class.java).apply {
                putExtra(KEY_CALENDAR, calendar)
                putExtra(KEY_CALENDAR_BOOK, calendarBooks)
            }
    }

    /**
     * The popup is anchored to calendarLayout; a chosen filter replaces choiceCalendar's contents
     * and is sent to the presenter as a CalendarConfigBean.
     */
    private fun createFilterWindow() =
        CalendarOperationPopWindow.newInstance(calendarLayout).apply {
            onDismissListener = (object : PopupWindow.OnDismissListener {
                override fun onDismiss() {

                }
            })
            filterSelectedListener = (object : CalendarOperationPopWindow.OnFilterSelectedListener {
                override fun onFilterSelected(filter: ArrayList<CalendarBook>) {
                    choiceCalendar.clear()
                    choiceCalendar.addAll(filter)
                    presenter.putCalendarConfig(CalendarConfigBean(filter))
                }
            })
        }

    private val calendar: Calendar by lazy {
        // A missing extra makes this non-null cast throw on first access.
        intent.getSerializableExtra(KEY_CALENDAR) as Calendar
    }
    private val calendarBooks: ArrayList<CalendarBook> by lazy {
        intent.getParcelableArrayListExtra<CalendarBook>(KEY_CALENDAR_BOOK)
    }
    private val filterPopWindow: CalendarOperationPopWindow by lazy {
        createFilterWindow()
    }

    /**
     * This is the same list object as calendarBooks, so every clear and addAll on choiceCalendar
     * also changes calendarBooks.
     */
    val choiceCalendar: ArrayList<CalendarBook> by lazy {
        calendarBooks
    }

    override fun initView() {
        selectCalendar = calendar
        // The month is not zero-padded, so month 3 ends the title in ".3", not ".03".
        iftTitle.text = "${calendar.year}.${calendar.month}"
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick {
            onBackPressed()
        }
        iftActionRight.setIcon(0, 14, R.string.icon_setting)
        iftActionRight.singleClick {
            presenter.getFilterInfo(false)
        }
        iftActionRightSub.visibility = View.VISIBLE
        iftActionRightSub.text = "今天"
        // Jumps the calendar to today, then moves the pager to today's page, using the calendar's
        // curYear, curMonth and curDay.
        iftActionRightSub.singleClick {
            calendarView.scrollToCurrent()
            viewPager.currentItem =
                CalendarTimeUtils.getPosition(calendarView.curYear, calendarView.curMonth, calendarView.curDay)
        }
        // Error state: network error icon, message and retry action
        msv_context.getView(MultiStateView.VIEW_STATE_ERROR)
        iftStatus.setIcon(0, 70, R.string.icon_network_error)
        txtActionMessage.text = getString(R.string.network_error)
        txtAction.text = getString(R.string.retry_loading)
        // Retry switches back to the content view before asking the presenter to load again.
        txtAction.singleClick {
            msv_context.viewState = MultiStateView.VIEW_STATE_CONTENT
            presenter.subscribe()
        }
        calendarView.setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener {
            override fun onCalendarOutOfRange(calendar: Calendar) {

            }

            override fun onCalendarSelect(calendar: Calendar, isClick: Boolean) {
                // Only tap selections move the pager; selections reported with isClick false leave
                // it where it is.
                if (isClick) {
                    selectCalendar = calendar
                    viewPager.currentItem =
                        CalendarTimeUtils.getPosition(calendar.year, calendar.month, calendar.day)
                }
            }
        })
        calendarView.setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener {
            override fun onMonthChange(year: Int, month: Int) {
                iftTitle.text = "$year.$month"
            }

        })
        calendarView.setOnCalendarLongClickListener(object : CalendarView.OnCalendarLongClickListener {
            override fun onCalendarLongClickOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarLongClick(calendar: Calendar?) {
            }
        }, true)
        calendarView.setOnWeekChangeListener(object : CalendarView.OnWeekChangeListener{
            override fun onWeekChange(weekCalendars: MutableList<Calendar>?) {

            }

        })
        calendarView.setOnYearViewChangeListener(object : CalendarView.OnYearViewChangeListener{
            override fun onYearViewChange(isClose: Boolean) {

            }

        })
        calendarView.setOnViewChangeListener(object : CalendarView.OnViewChangeListener{
            override fun onViewChange(isMonthView: Boolean) {

            }

        })
        // Scrolls without animation to the starting day before the pager is set up.
        calendarView.scrollToCalendar(calendar.year, calendar.month, calendar.day, false)
        viewPager.adapter = CalendarSchedulePagerAdapter(supportFragmentManager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // A swipe maps the page index back to a day, records it as the selection and moves the
            // calendar to it without animation.
            override fun onPageSelected(position: Int) {
                val calendar = CalendarTimeUtils.getDayByPosition(position)
                selectCalendar = calendar
                calendarView.scrollToCalendar(calendar.year, calendar.month, calendar.day, false)
            }
        })
        // The page listener is added before this assignment, so if the start position differs from
        // the pager's current page, onPageSelected also runs for this first change.
        val position = CalendarTimeUtils.getPosition(calendar.year, calendar.month, calendar.day)
        viewPager.currentItem = position
        iftFloatingAction.setIcon(0, 16, getString(R.string.icon_add))
        iftFloatingAction.singleClick {
            BottomActionPopupWindow(iftFloatingAction.context).apply {
                setItems(arrayListOf("添加任务", "添加日程"))
                setItemCheckedListener {
                    // Index 0 opens task creation and index 1 opens schedule creation at the
                    // current time. Both use REQUEST_REFRESH, so an OK result with data reloads
                    // the visible page.
                    when (it) {
                        0 -> startActivityWithTransition(CreateTaskActivity.newIntent(this@WeekCalendarActivity), REQUEST_REFRESH)
                        1 -> {
                            val time = DateTime.now()
                            startActivityWithTransition(
                                CalendarActivity.openNewTask(
                                    this@WeekCalendarActivity,
                                    time
                                ), REQUEST_REFRESH
                            )
                        }
                    }
                }
            }.show(calendarView)
        }
    }

    /**
     * Replaces the shared choice list with the presenter's list before showing the popup with the
     * given filters.
     */
    override fun responseFilterInfo(filters: ArrayList<CalendarFilterBean>, choiceCalendar: ArrayList<CalendarBook>) {
        this.choiceCalendar.clear()
        this.choiceCalendar.addAll(choiceCalendar)
        filterPopWindow.setFilter(filters).show()
    }

    /**
     * Makes the header actions visible again after showError has hidden them for a network error.
     */
    override fun responseFilterChoice(choiceCalendar: ArrayList<CalendarBook>) {
        this.choiceCalendar.clear()
        this.choiceCalendar.addAll(choiceCalendar)
        iftActionRight.visibility = View.VISIBLE
        iftActionRightSub.visibility = View.VISIBLE
    }

    override fun responseCalendarConfig() {
        // Refreshes by calling onResume directly on the fragment the adapter returns for the
        // current page; nothing happens if the adapter is another type.
        val pagerAdapter = viewPager.adapter
        if (pagerAdapter is CalendarSchedulePagerAdapter) {
            val fragment = pagerAdapter.getItem(viewPager.currentItem)
            fragment?.onResume()
        }
    }

    override fun showError(t: Throwable?) {
        // Network errors hide the header actions and switch to the error view, whose retry button
        // is wired in initView. Any other error, including null, goes to the base handler.
        if (t != null && t.isNetWorkError()) {
            iftActionRight.visibility = View.GONE
            iftActionRightSub.visibility = View.GONE
            msv_context.viewState = MultiStateView.VIEW_STATE_ERROR
        } else {
            super.showError(t)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless they are RESULT_OK and carry an Intent, even for a matching
        // request code.
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_REFRESH -> {
                    responseCalendarConfig()
                }
                REQUEST_CODE_CREATE_SELF_CALENDAR,
                REQUEST_CODE_EDIT_SELF_CALENDAR,
                REQUEST_CODE_EDIT_SHARE_CALENDAR -> {
                    // Results from calendar create or edit requests reload the filter information
                    // instead of only refreshing the current page.
                    presenter.getFilterInfo(false)
                }
            }
        }
    }
}
