/*
 * Drives a work log screen for one user: it loads the log for a chosen day, loads status markers
 * for the week or month range around that day, and deletes comments. The user id and the selected
 * date are shared by every request, so a new date or user changes what later status refreshes ask
 * for. Each request builds a DisposableSubscriberAdapter that forwards results to the view,
 * registers it with addDisposable, and only then hands it to the module.
 */
package com.sysator.cicada.tools.log

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import org.joda.time.DateTime
import java.util.Locale

/**
 * Log页面管理
 * @param view 界面接口
 * @param module 数据处理
 */
class LogPresenter(view: LogContract.View,
                   module: LogContract.Module,
                   private var userId: String = "")
    : BasePresenterImpl<LogContract.View, LogContract.Module>(view, module)
        , LogContract.Presenter {
    /** 当前日历状态 */
    private var currentCalendarState = 200
    /** 当前选中的日期  */
    private var selectedDateTime: DateTime = DateTime.now()

    /**
     * Runs the first status load for the week around the current moment, since no date has been
     * chosen yet.
     */
    override fun subscribe() {
        refreshTaskStatus()
    }

    override fun onGetWorkLog(dateTime: DateTime) {
        // Saved before the request so that later status refreshes and user switches reuse this
        // day.
        selectedDateTime = dateTime

        val subscriber = object: DisposableSubscriberAdapter<LogBean>(view) {
            override fun onNext(logBean: LogBean) {
                view.showWorkLog(logBean)
            }
        }
        addDisposable(subscriber)
        module.getWorkLog(userId, selectedDateTime.toString("yyyy-MM-dd", Locale.CHINA), subscriber)
    }

    override fun onGetLogStatus(state: Int) {
        // Reporting the same state again does nothing. Only a switch to 100 fetches statuses; a
        // switch away just records the state, and the next refresh uses the week range.
        if (state == currentCalendarState) return

        currentCalendarState = state
        if (state == 100) {
            // 周变月时，需要重新获取任务状态
            refreshTaskStatus()
        }
    }

    override fun onUserChanged(userId: String) {
        // Set first so that both reloads below query the new user; the selected day is kept.
        this.userId = userId
        refreshTaskStatus()
        onGetWorkLog(selectedDateTime)
    }

    override fun onDeleteComment(commentId: String) {
        val subscriber = object: DisposableSubscriberAdapter<Boolean>(view) {
            // The emitted Boolean is not checked, so any emission removes the comment from the
            // view.
            override fun onNext(aBoolean: Boolean) {
                view.showCommentDelete(commentId)
            }
        }
        addDisposable(subscriber)
        module.deleteComment(commentId, subscriber)
    }

    private fun refreshTaskStatus() {
        val startTimeStr: String
        val endTimeStr: String
        // Month case, where Joda counts Monday as 1 and Sunday as 7: if the 1st falls on a
        // Thursday (4), the start moves back 3 days to Monday; if the next month's 1st is a
        // Tuesday (2), the end moves 5 days forward to Sunday, so the range covers that extra week
        // too.
        if (currentCalendarState == 100) {
            // 任务状态都按周日显示，即便是日历上显示月份，同样按周填充
            val startTime = selectedDateTime.minusDays(selectedDateTime.dayOfMonth - 1)
            startTimeStr = startTime.minusDays(startTime.dayOfWeek - 1).toString("yyyy-MM-dd", Locale.CHINA)

            var endTime = startTime.plusMonths(1)
            endTime = endTime.plusDays(7 - endTime.dayOfWeek)
            endTimeStr = endTime.toString("yyyy-MM-dd", Locale.CHINA)
        } else {
            // 本周
            val day = selectedDateTime.dayOfWeek
            // Week case: for a Wednesday (3) the start is 2 days back (Monday) and the end 4 days
            // ahead (Sunday). Only the date part goes into the strings.
            startTimeStr = selectedDateTime.minusDays(day - 1).toString("yyyy-MM-dd", Locale.CHINA)
            endTimeStr = selectedDateTime.plusDays(7 - day).toString("yyyy-MM-dd", Locale.CHINA)
        }

        val subscriber = object: DisposableSubscriberAdapter<ArrayList<String>>(view) {
                    override fun onNext(t: ArrayList<String>) {
                        view.showLogStatus(t)
                    }
                }
        addDisposable(subscriber)
        module.getLogStatus(userId, startTimeStr, endTimeStr, subscriber)
    }
}
