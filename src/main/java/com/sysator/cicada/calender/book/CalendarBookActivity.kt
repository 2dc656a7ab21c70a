/*
 * Shows the user's calendars as a single-choice list and passes the picked one to the presenter,
 * which either saves it or hands it straight back. The RecyclerView adapter is a
 * MultipleChoiceWrapper that holds the checked state, wrapped around an AutoRefreshAdapter client
 * that holds the UserCalendar items and inflates the rows. The click handler and showCalendarBooks
 * do not keep references to these layers. Each time, they walk the wrappedAdapter chain down from
 * recyclerView.adapter to find the layer they need. On success the chosen calendar is set as the
 * result under RESPONSE_BOOK and the screen closes, so only a caller that started it for a result
 * receives the calendar.
 */
package com.sysator.cicada.calender.book

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branezo.recyclerviewhelper.adapter.AbsAdapterWrapper
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.branezo.recyclerviewhelper.adapter.MultipleChoiceWrapper
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.UserCalendar
import com.sysator.cicada.view.iconfont.IconFontTextView

import kotlinx.android.synthetic.main.activity_calendar_book.*

class CalendarBookActivity : PresenterActivity<CalendarBookContract.Presenter>(), CalendarBookContract.View {

    // Lazy, so the intent is read only after the activity exists. It is null when the extra is
    // absent, and the presenter then returns the pick without saving it.
    private val calendarId: String? by lazy {
        intent.getStringExtra(CALENDAR_ID)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_calendar_book

    override fun initView() {
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_close))
            setOnClickListener {
                onBackPressed()
            }
        }
        iftTitle.text = "日历本"
        iftActionRight.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(this)

        // Both bind overloads restyle the row from the wrapper's checked state: dark text and a
        // visible check icon when checked, grey text and a hidden icon otherwise. Overriding the
        // payload overload as well means rows rebound with payloads are restyled too.
        val choiceAdapter = object :
            MultipleChoiceWrapper<CacheViewHolder>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int, payloads: MutableList<Any>) {
                super.onBindViewHolder(holder, position, payloads)
                holder.containerView.findViewById<TextView>(R.id.txtName)
                    .setTextColor(
                        ContextCompat.getColor(
                            this@CalendarBookActivity,
                            if (isItemChecked(position)) R.color.colorDarkGray else R.color.colorMiddleGray
                        )
                    )
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility =
                        if (isItemChecked(position)) View.VISIBLE else View.GONE
            }

            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.containerView.findViewById<TextView>(R.id.txtName)
                    .setTextColor(
                        ContextCompat.getColor(
                            this@CalendarBookActivity,
                            if (isItemChecked(position)) R.color.colorDarkGray else R.color.colorMiddleGray
                        )
                    )
                holder.containerView.findViewById<IconFontTextView>(R.id.iftCheckBox).visibility =
                        if (isItemChecked(position)) View.VISIBLE else View.GONE
            }
        }

        // Ids come from the client's getItemId, which returns the position, so an id follows a row
        // slot rather than a particular calendar.
        choiceAdapter.setHasStableIds(true)
        // The client binds only the calendar name. The wrapper reaches it through the super calls
        // above and then applies the checked styling.
        choiceAdapter.setClient(object : AutoRefreshAdapter<CacheViewHolder, UserCalendar>() {
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                holder.containerView.findViewById<TextView>(R.id.txtName).text = get(position).name
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                return CacheViewHolder(
                    layoutInflater.inflate(
                        R.layout.item_calendar_remind_list,
                        parent,
                        false
                    )
                ).also { holder ->
                    holder.itemView.setOnClickListener {
                        // The layers are looked up at click time by unwrapping from the outermost
                        // adapter until a MultipleChoiceWrapper is found. If the chain ends
                        // without one, the click throws.
                        var choiceWrapper =
                            recyclerView.adapter
                        // No adapter attached yet: ignore the click
                        if (choiceWrapper != null) {
                            while (choiceWrapper is AbsAdapterWrapper<*> && choiceWrapper !is MultipleChoiceWrapper<*>) {
                                choiceWrapper = choiceWrapper.wrappedAdapter
                            }

                            if (choiceWrapper !is MultipleChoiceWrapper<*>) {
                                throw IllegalStateException("there are less than 1 ${MultipleChoiceWrapper::class} instance")
                            } else {
                                // Clearing before checking keeps at most one row checked, although
                                // the wrapper allows many.
                                choiceWrapper.clearChoices()
                                choiceWrapper.setItemChecked(holder.adapterPosition, true)

                                // The search continues inward from the choice wrapper to the
                                // client. The client's item at the same adapter position is the
                                // calendar that was tapped.
                                var autoRefreshAdapter: RecyclerView.Adapter<*>? =
                                    choiceWrapper
                                while (autoRefreshAdapter is AbsAdapterWrapper<*> && autoRefreshAdapter !is AutoRefreshAdapter<*, *>) {
                                    autoRefreshAdapter = autoRefreshAdapter.wrappedAdapter
                                }

                                if (autoRefreshAdapter !is AutoRefreshAdapter<*, *>) {
                                    throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
                                } else {
                                    // The cast matches the client's declared item type,
                                    // UserCalendar.
                                    presenter.onUpdateBook(autoRefreshAdapter.get(holder.adapterPosition) as UserCalendar)
                                }
                            }
                        }
                    }
                }
            }

            // Position 3 gets id 3.
            override fun getItemId(position: Int): Long {
                return position.toLong()
            }
        })
        recyclerView.adapter = choiceAdapter
    }

    // Both intent extras go to the presenter. A blank or missing calendar id makes it skip the
    // module update.
    override fun createPresenter(): CalendarBookContract.Presenter =
        CalendarBookPresenter(this, CalenderBookModule(), calendarId, intent.getStringExtra(OLD_BOOK))

    // The list is refreshed first and only then marked, so checkedPosition indexes the new data.
    // Each step silently does nothing if no adapter is attached, and throws if its layer is
    // missing from the chain.
    override fun showCalendarBooks(books: List<UserCalendar>, checkedPosition: Int) {
        var refreshAdapter = recyclerView.adapter
        if (refreshAdapter != null) {
            while (refreshAdapter is AbsAdapterWrapper<*> && refreshAdapter !is AutoRefreshAdapter<*, *>) {
                refreshAdapter = refreshAdapter.wrappedAdapter
            }
            if (refreshAdapter !is AutoRefreshAdapter<*, *>) {
                throw IllegalStateException("there are less than 1 ${AutoRefreshAdapter::class} instance")
            } else {
                @Suppress("UNCHECKED_CAST")
                (refreshAdapter as AutoRefreshAdapter<CacheViewHolder, UserCalendar>).refresh(books, null)
            }
        }
        var choiceWrapper = recyclerView.adapter
        if (choiceWrapper != null) {
            while (choiceWrapper is AbsAdapterWrapper<*> && choiceWrapper !is MultipleChoiceWrapper<*>) {
                choiceWrapper = choiceWrapper.wrappedAdapter
            }
            if (choiceWrapper !is MultipleChoiceWrapper<*>) {
                throw IllegalStateException("there are less than 1 ${MultipleChoiceWrapper::class} instance")
            } else {
                choiceWrapper.setItemChecked(checkedPosition, true)
            }
        }
    }

    // The cast requires UserCalendar to implement Parcelable, or a ClassCastException is thrown.
    // onBackPressed closes the screen after the result is set.
    override fun showUpdateBookSuccess(calendar: UserCalendar) {
        setResult(Activity.RESULT_OK, Intent().putExtra(RESPONSE_BOOK, calendar as Parcelable))
        onBackPressed()
    }

    companion object {

        /**
         * These keys must match between open and the reads in this activity.
         */
        private const val CALENDAR_ID = "calendar_id"
        private const val OLD_BOOK = "old_book"
        const val RESPONSE_BOOK = "book"

        /**
         * This only builds the intent. The caller must start it, and to receive RESPONSE_BOOK it
         * must start it for a result.
         */
        fun open(context: Context, calendarId: String, oldBook: String): Intent =
            Intent(context, CalendarBookActivity::class.java)
                .putExtra(CALENDAR_ID, calendarId)
                .putExtra(OLD_BOOK, oldBook)
    }
}
