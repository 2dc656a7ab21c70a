/*
 * Screen that lists each member's task hours, lets the user clear or edit them, and sends every
 * user's id and time to the presenter to save. The presenter is created with the task id from the
 * launching intent. It pushes loaded times into showMemberTaskTimes, which refreshes the adapter
 * and recalculates the total label. A successful update returns RESULT_OK and closes the screen.
 * getFormatTime builds the total label and is also used by TotalHoursObserver. Touch events go
 * through the gesture detector holder before normal dispatch.
 */
package com.sysator.cicada.task.time

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.isNetWorkError
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.activity_task_time.*
import java.text.DecimalFormat

class TimeActivity : PresenterActivity<TimeContract.Presenter>(), TimeContract.View {

    companion object {
        private const val EXTRA_TASK_ID: String = "taskId"
        /**
         * Builds the launch intent; createPresenter reads the task id back from this extra.
         */
        fun getIntent(context: Context, taskId: String): Intent {
            return Intent(context, TimeActivity::class.java).putExtra(EXTRA_TASK_ID, taskId)
        }
    }

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    internal val adapter: AutoRefreshAdapter<CacheViewHolder, TaskTimeBean> by lazy {  TimeActivityAdapter(this) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_task_time

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick { onBackPressed() }
        }
        iftTitle.setText("累计工时")
        iftActionRight.apply {
            setIcon(0, 18, R.string.icon_ensure)
            setTextColor(ContextCompat.getColor(this@TimeActivity, R.color.colorAccent))
            singleClick {
                // Sends one (userId, taskTime) pair per row, in adapter order.
                presenter.onUpdateTaskTime(ArrayList(adapter.map { Pair(it.userId, it.taskTime) }))
            }
        }
        // Resets every row's time to "0.0" and notifies that row's position so its view is
        // rebound.
        iftClear.singleClick({
            adapter.forEach {
                it.taskTime = "0.0"
                adapter.notifyItemChanged(adapter.indexOf(it))
            }
        })

        txtTotalHours.setText(getFormatTime(0.0f))

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerDecoration())
    }

    override fun createPresenter(): TimePresenter = TimePresenter(this, TimeModule(), intent.getStringExtra(EXTRA_TASK_ID))

    override fun showMemberTaskTimes(times: List<TaskTimeBean>) {
        adapter.refresh(times, null)
        var timeCount = 0.0
        adapter.forEach {
            // Non-numeric times count as 0 and negatives are clamped to 0, so "1.5", "abc" and
            // "-2" total 1.5.
            timeCount += it.taskTime.toDoubleOrNull()?.run {
                if (this > 0) this else 0.0
            } ?: 0.0
        }
        txtTotalHours.setText(getFormatTime(timeCount.toFloat()))
    }

    override fun showUpdateTimeSuccess() {
        setResult(Activity.RESULT_OK, Intent())
        onBackPressed()
    }

    override fun showError(throwable: Throwable?) {
        // Network errors are dropped here; every other error, and a null throwable, goes to the
        // base handler.
        if (throwable?.isNetWorkError() != true) super.showError(throwable)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of &&, if the gesture holder returns false the event never reaches the normal
        // dispatch.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft, iftActionRight) && super.dispatchTouchEvent(ev)
    }

    internal fun getFormatTime(time: Float) : CharSequence {
        // Formats to one decimal place plus the "(h)" suffix, so 3f becomes "3.0  (h)". The three
        // spans cover the last three characters, which are "(h)", and make that suffix 12dp, gray
        // and normal weight.
        return SpannableString(DecimalFormat("#0.0").format(time) + "  (h)")
                .apply {
                    this.setSpan(AbsoluteSizeSpan(12, true), length - 3, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    this.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@TimeActivity, R.color.colorMiddleGray)), length - 3, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    this.setSpan(StyleSpan(Typeface.NORMAL), length - 3, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
    }
}
