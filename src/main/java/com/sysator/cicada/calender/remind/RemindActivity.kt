/*
 * Lets the user pick a reminder for one calendar event from the list RemindPresenter supplies,
 * with a check mark on the current one. Tapping an ordinary choice goes straight to the presenter.
 * The custom choice first opens a date picker and then a time picker. When the presenter reports
 * success, the chosen code and time are returned as the activity result and the screen closes.
 */
package com.sysator.cicada.calender.remind

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import kotlinx.android.synthetic.main.activity_calendar_book.*
import org.joda.time.DateTime

/**
 * 事件提醒: one of RemindPresenter's choices; "指定时间" asks a date, then a time.
 * Returns "response_remind" (code) and "detail_time" ("yyyy-MM-dd HH:mm" or null).
 */
class RemindActivity : PresenterActivity<RemindContract.Presenter>(), RemindContract.View {

    /**
     * Adapter position of the current reminder. -1 matches no row, so no check mark shows until
     * showReminds sets it.
     */
    private var checked = -1

    /**
     * Rows are (label, code) pairs: first is displayed, and second is what a tap passes on.
     */
    private val adapter = object : AutoRefreshAdapter<CacheViewHolder, Pair<String, String>>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CacheViewHolder(
            layoutInflater.inflate(R.layout.item_calendar_remind_list, parent, false)
        ).also { holder ->
            holder.itemView.setOnClickListener { onRemindClicked(get(holder.adapterPosition).second) }
        }

        override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
            holder.containerView.findViewById<TextView>(R.id.txtName).text = get(position).first
            holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility =
                if (position == checked) View.VISIBLE else View.GONE
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_calendar_book

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_close))
            setOnClickListener { onBackPressed() }
        }
        iftTitle.text = "提醒"
        iftActionRight.visibility = View.GONE
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
    }

    /**
     * Without an old_remind extra, the presenter receives the literal "N/A".
     */
    override fun createPresenter(): RemindContract.Presenter =
        RemindPresenter(this, RemindModule(), intent.getStringExtra(CALENDAR_ID), intent.getStringExtra(OLD_REMIND) ?: "N/A")

    private fun onRemindClicked(code: String) {
        if (code != "custom_remind_time") {
            presenter.onUpdateRemind(code, null)
            return
        }
        // The stored time may use dots in its date. Its first 16 characters, shaped "yyyy.MM.dd
        // HH:mm", become ISO "yyyy-MM-ddTHH:mm" for Joda. A missing or unparseable value makes the
        // pickers start at the current time.
        val old = intent.getStringExtra(DETAIL_TIME)?.let {
            runCatching { DateTime.parse(it.take(16).replace('.', '-').replace(' ', 'T')) }.getOrNull()
        } ?: DateTime.now()
        // DatePickerDialog months run 0–11 and Joda months run 1–12, hence monthOfYear - 1 going
        // in and m + 1 coming out. The time picker uses 24-hour mode.
        DatePickerDialog(this, { _, y, m, d ->
            TimePickerDialog(this, { _, h, min ->
                val time = DateTime(y, m + 1, d, h, min).toString("yyyy-MM-dd HH:mm")
                presenter.onUpdateRemind(code, time)
            }, old.hourOfDay, old.minuteOfHour, true).show()
        }, old.year, old.monthOfYear - 1, old.dayOfMonth).show()
    }

    override fun showReminds(reminds: ArrayList<Pair<String, String>>, oldRemind: Int) {
        checked = oldRemind
        adapter.refresh(reminds, null)
    }

    override fun showUpdateRemindSuccess(newRemind: String, detailTime: String?) {
        setResult(Activity.RESULT_OK, Intent().putExtra("response_remind", newRemind).putExtra("detail_time", detailTime))
        finish()
    }

    companion object {
        private const val CALENDAR_ID = "calendar_id"
        private const val OLD_REMIND = "old_remind"
        private const val DETAIL_TIME = "detail_time"

        /**
         * Only builds the intent. The caller starts it and reads response_remind and detail_time
         * from the result.
         */
        fun open(context: Context, calendarId: String?, remind: String, detailTime: String?): Intent =
            Intent(context, RemindActivity::class.java)
                .putExtra(CALENDAR_ID, calendarId)
                .putExtra(OLD_REMIND, remind)
                .putExtra(DETAIL_TIME, detailTime)
    }
}
