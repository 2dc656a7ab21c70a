/*
 * Hosts two child pages, a calendar mode and a task mode, in one container and switches between
 * them for the mode the presenter sends. The children are added once and then only shown or
 * hidden. Toolbar clicks go to the presenter, which sends the new mode back through
 * changeToolbarUI. The fragment's own hidden state is passed to the presenter, which re-sends the
 * mode so the active child follows it.
 */
package com.sysator.cicada.todo

import android.os.Bundle
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.todo.calendar.CalendarModeFragment
import com.sysator.cicada.todo.task.TaskModeFragment
import com.sysator.cicada.view.iconfont.IconFontTextView

class TodoFragment : PresenterFragment<TodoContract.Presenter>(), TodoContract.View, View.OnClickListener {

    override fun createPresenter(): TodoContract.Presenter {
        return TodoPresenter(this, TodoModule())
    }

    override fun getLayoutId(): Int = R.layout.fragment_todo

    override fun initView() {

    }

    /**
     * Replaced by the tagged instances from the child fragment manager in onViewCreated when both
     * are restored, so later show and hide calls target the attached fragments.
     */
    var calendar = CalendarModeFragment()
    var task = TaskModeFragment()

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tags "task" and "calendar" must match those used in the add transaction below, or
        // restored children are not found.
        val restoredTask = childFragmentManager.findFragmentByTag("task") as? TaskModeFragment
        val restoredCalendar = childFragmentManager.findFragmentByTag("calendar") as? CalendarModeFragment
        // Only when both children are found is the add skipped; otherwise the current instances
        // are added to the container.
        if (restoredTask != null && restoredCalendar != null) {
            task = restoredTask
            calendar = restoredCalendar
            return
        }
        // Calendar starts visible to match the presenter's initial mode, MODE_CALENDAR.
        childFragmentManager.beginTransaction()
                .add(R.id.fragment_container, task, "task")
                .add(R.id.fragment_container, calendar, "calendar")
                .hide(task)
                .show(calendar)
                .commit()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        presenter.onHiddenChanged(hidden)
    }

    override fun changeToolbarUI(pageMode: Int) {
        // The toolbar belongs to the hosting activity, not to this fragment's layout.
        val parent = activityOrThrowable.findViewById<android.view.View>(R.id.toolbar)
        when (pageMode) {
            TodoPresenter.MODE_CALENDAR -> {
                // The first action icon shows the other mode, the one a click switches to; it is
                // changed only while this fragment is visible.
                if (this.isVisible) {
                    val firstImage = parent.findViewById<IconFontTextView>(R.id.iftActionFirst)
                    firstImage.replaceIcon(0, getString(R.string.icon_todo_mode_task))
                }
                childFragmentManager.beginTransaction()
                        .apply {
                            // Inside apply, isHidden is this fragment's state, so while the to-do
                            // screen is hidden the active child stays hidden too; the inactive
                            // child is hidden in every case.
                            if (isHidden) {
                                hide(calendar)
                            } else {
                                show(calendar)
                            }
                            hide(task)
                        }.commit()
            }
            TodoPresenter.MODE_TASK -> {
                if (this.isVisible) {
                    val firstImage = parent.findViewById<IconFontTextView>(R.id.iftActionFirst)
                    firstImage.replaceIcon(0, getString(R.string.icon_todo_mode_calendar))
                }
                childFragmentManager.beginTransaction()
                        .apply {
                            if (isHidden) {
                                hide(task)
                            } else {
                                show(task)
                            }
                            hide(calendar)
                        }.commit()
            }
        }
    }

    /**
     * iftActionFirst toggles the mode through the presenter, which then calls changeToolbarUI.
     */
    override fun onClick(v: android.view.View) {
        when (v.id) {
            R.id.iftActionFirst -> presenter.onPageModeChanged()
            R.id.plan_create -> {
                // Create clicks reach the task page only while it is the child being shown.
                if (!task.isHidden)
                    task.onClick(v)
            }
        }
    }
}
