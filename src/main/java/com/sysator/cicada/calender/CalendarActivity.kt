/*
 * Screen that either creates a new calendar event or shows and edits an existing one, with the
 * mode chosen once from a boolean intent extra. The activity acts as a passive view. Taps, focus
 * loss and results from child screens go to a presenter, which answers through the show* and skip*
 * methods to fill fields or open the remind, calendar book and member-sharing screens. Saving a
 * new event gathers the three text fields at once, while each field is also pushed on its own when
 * it loses focus. Every exit through onBackPressed broadcasts a calendar refresh.
 */
package com.sysator.cicada.calender

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.kyleduo.switchbutton.SwitchButton
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.CalendarCreateBean
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.calender.book.CalendarBookActivity
import com.sysator.cicada.calender.remind.RemindActivity
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import com.sysator.cicada.singleClick
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.startHomePage

import org.joda.time.DateTime

/**
 * 日历事件的新建与详情界面
 */
class CalendarActivity : PresenterActivity<CalenderContract.Presenter>(), CalenderContract.View {

    /**
     * Intent extra keys and request codes shared by the factory methods, createPresenter and
     * onActivityResult.
     */
    companion object {
        /**
         * Boolean extra that decides the mode. When it is missing, the screen opens in detail
         * mode.
         */
        private const val NEW_TASK = "new_task"
        private const val CREATE_BEAN = "create_bean"
        private const val DATE_TIME = "date_time"
        private const val FROM = "from"
        private const val CALENDAR_ID = "calendar_id"

        /**
         * Request codes that onActivityResult matches to route each child screen's result to the
         * right presenter update.
         */
        const val REQUEST_REMIND = 10
        const val REQUEST_CALENDAR_BOOK = 11
        const val REQUEST_SHARE = 12

        /**
         * Only builds the Intent, so the caller must start it. The start date travels as a
         * Serializable DateTime, which createPresenter reads back with a safe cast.
         */
        fun openNewTask(context: Context, dateTime: DateTime) =
                Intent(context, CalendarActivity::class.java)
                        .putExtra(NEW_TASK, true)
                        .putExtra(DATE_TIME, dateTime)

        /**
         * Unlike the other overload, this one starts the activity itself. It passes no DATE_TIME,
         * so the presenter gets a null start time along with the create bean.
         */
        fun openNewTask(context: Context, createBean: CalendarCreateBean, from: String = "calculator") =
                context.startActivity(Intent(context, CalendarActivity::class.java)
                        .putExtra(NEW_TASK, true)
                        .putExtra(CREATE_BEAN, createBean)
                        .putExtra(FROM, from)
                )

        /**
         * Detail-mode intent. NEW_TASK is absent, so newTask reads false.
         */
        fun openTaskDetail(context: Context, calendarId: String) =
                Intent(context, CalendarActivity::class.java)
                        .putExtra(CALENDAR_ID, calendarId)
    }

    /**
     * Read lazily so the intent is available, and read once. Every mode branch in the class
     * (theme, icons, hints, presenter type) depends on this value.
     */
    private val newTask by lazy { intent.getBooleanExtra(NEW_TASK, false) }
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_calendar_case

    /**
     * The theme, and so the slide direction of the window animation, is picked from the mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (newTask) {
            setTheme(R.style.AppTheme_SlideBottomAnimation)
        } else {
            setTheme(R.style.AppTheme_SlideRightAnimation)
        }
        // setTheme runs before super.onCreate so the chosen theme is already set when the base
        // class creates the window and inflates the content.
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        run {
            val checkBox = findViewById<IconFontTextView>(R.id.iftCheckBox)
            checkBox.visibility = if (newTask) View.GONE else View.VISIBLE
            // Sends the opposite of the box's current activated state. showCalendarCompleteStatus
            // later sets that state from the presenter, so a tap toggles completion.
            checkBox.singleClick {
                presenter.updateCalendarStatus(!it.isActivated)
            }
        }
        run {
            val title = findViewById<IconFontTextView>(R.id.iftTitle)
            title.visibility = if (newTask) View.GONE else View.VISIBLE
            if (!newTask) {
                title.text = "事件详情"
            }
        }
        run {
            // Left action shows a close icon in new mode and a back arrow in detail mode. Both
            // leave through onBackPressed, so the refresh broadcast is sent.
            val iftActionLeft = findViewById<IconFontTextView>(R.id.iftActionLeft)
            if (newTask) {
                iftActionLeft.setIcon(0, 14, getString(R.string.icon_close))
            } else {
                iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow))
            }
            iftActionLeft.singleClick { onBackPressed() }
        }
        run {
            val iftActionRight = findViewById<IconFontTextView>(R.id.iftActionRight)
            if (newTask) {
                iftActionRight.setIcon(0, 18, getString(R.string.icon_ensure))
                iftActionRight.setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            } else {
                iftActionRight.setIcon(0, 14, getString(R.string.icon_more))
            }
            // In new mode the right action saves. Content, address and notes are read and trimmed
            // together and handed to onAddNewEvent. In detail mode it opens the delete sheet
            // instead.
            iftActionRight.singleClick {
                if (newTask) {
                    val content = findViewById<EditText>(R.id.editEventContent).text.toString().trim()
                    val address = findViewById<EditText>(R.id.editAddress).text.toString().run { trim() }
                    val notes = findViewById<EditText>(R.id.editNotes).text.toString().run { trim() }
                    presenter.onAddNewEvent(content, address, notes)
                } else {
                    showActionSheet()
                }
            }
        }
        run {
            val editEventContent = findViewById<EditText>(R.id.editEventContent)
            if (!newTask) {
                // In detail mode only, 14dp of right padding is added to the title field.
                editEventContent.setPadding(0, 0, WindowUtils.dip2Px(14f), 0)
            }
            editEventContent.setOnClickListener {
                editEventContent.openInputMethod()
            }
            // The edited title reaches the presenter only when focus leaves the field, not on each
            // keystroke. The text is trimmed first.
            editEventContent.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val eventContent = (view as? EditText)?.text.toString()
                    presenter.updateCalendarTitle(eventContent.trim())
                }
            }
            editEventContent.addTextChangedListener(object : TextWatcherAdapter() {
                // Typing clears the error highlight that showTitleEmpty sets on layoutContent. The
                // title is drawn in fake bold only while it is non-empty.
                override fun afterTextChanged(s: Editable) {
                    val layoutContent = findViewById<LinearLayout>(R.id.layoutContent)
                    layoutContent.isActivated = false
                    editEventContent.paint.isFakeBoldText = s.isNotEmpty()
                }
            })
        }
        // Uses a plain click listener and reads isChecked after the click, then passes the new
        // all-day state to the presenter.
        findViewById<SwitchButton>(R.id.switchAllDay).setOnClickListener {
            val isChecked = (it as CompoundButton).isChecked
            presenter.updateAllDayStatus(isChecked)
        }
        // The start and end rows share one presenter call. The boolean tells showDatePicker which
        // of the two times to update.
        findViewById<LinearLayout>(R.id.layoutStartTime).singleClick {
            presenter.onShowDatePicker(true)
        }
        findViewById<LinearLayout>(R.id.layoutEndTime).singleClick {
            presenter.onShowDatePicker(false)
        }
        findViewById<LinearLayout>(R.id.layoutRemind).singleClick {
            presenter.onSkipToRemindActivity()
        }
        findViewById<SwitchButton>(R.id.switchTelephoneNotify).singleClick {
            // Sends 0 when the switch is checked and 1 when it is not. This is the same mapping
            // showTelephoneNotify uses in reverse.
            val open = if (!(it as SwitchButton).isChecked) 1 else 0
            presenter.onChangeTelephoneNotify(open)
        }
        findViewById<LinearLayout>(R.id.layoutCalendarBooks).singleClick {
            presenter.onSkipToCalendarBookActivity()
        }
        findViewById<ConstraintLayout>(R.id.layoutShare).singleClick {
            presenter.onSkipToShareActivity()
        }
        run {
            val editAddress = findViewById<EditText>(R.id.editAddress)
            editAddress.hint = if (newTask) "输入地址" else "地址"
            // Like the title, the address is trimmed and sent only on focus loss.
            editAddress.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val address = (view as? EditText)?.text.toString()
                    presenter.updateCalendarAddress(address.trim())
                }
            }
            editAddress.singleClick {
                it.openInputMethod()
            }
        }
        run {
            val editNotes = findViewById<EditText>(R.id.editNotes)
            editNotes.hint = if (newTask) "输入备注" else "备注"
            // Notes follow the same rule: trimmed and sent to the presenter only when the field
            // loses focus.
            editNotes.setOnFocusChangeListener { view, hasFocus ->
                if (!hasFocus) {
                    val notes = (view as? EditText)?.text.toString()
                    presenter.updateCalendarNotes(notes.trim())
                }
            }
            editNotes.singleClick {
                it.openInputMethod()
            }
        }
    }

    /**
     * For a shared event, every editing control is disabled and the right action is hidden. The
     * user can then neither save nor reach the delete sheet.
     */
    override fun showIsShare(isShare: Boolean) {
        findViewById<IconFontTextView>(R.id.iftCheckBox).isEnabled = !isShare
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = if (isShare) View.GONE else View.VISIBLE
        findViewById<EditText>(R.id.editEventContent).isEnabled = !isShare
        findViewById<SwitchButton>(R.id.switchAllDay).isEnabled = !isShare
        findViewById<LinearLayout>(R.id.layoutStartTime).isEnabled = !isShare
        findViewById<LinearLayout>(R.id.layoutEndTime).isEnabled = !isShare
        findViewById<LinearLayout>(R.id.layoutRemind).isEnabled = !isShare
        findViewById<SwitchButton>(R.id.switchTelephoneNotify).isEnabled = !isShare
        findViewById<LinearLayout>(R.id.layoutCalendarBooks).isEnabled = !isShare
        findViewById<ConstraintLayout>(R.id.layoutShare).isEnabled = !isShare
        findViewById<EditText>(R.id.editAddress).isEnabled = !isShare
        findViewById<EditText>(R.id.editNotes).isEnabled = !isShare
    }

    /**
     * Bottom sheet with a single delete item. Choosing any item calls deleteCalendar, and the
     * result comes back through showDeleteCalendar.
     */
    private fun showActionSheet() {
        val actionSheet = BottomActionPopupWindow(this).apply {
            setTitle("事件操作")
            setCancel("取消")
            setItems(arrayListOf("删除事件"))
            setColor(R.color.colorError)
            setItemCheckedListener { presenter.deleteCalendar() }
        }
        actionSheet.show(window.decorView)
    }

    /**
     * New mode passes the optional start DateTime, create bean and origin, and any of these may be
     * null depending on which openNewTask built the intent. Detail mode falls back to an empty id
     * when the extra is missing.
     */
    override fun createPresenter(): CalenderContract.Presenter = if (newTask) {
        NewCalendarPresenter(
                this,
                CalenderModule(),
                intent.getSerializableExtra(DATE_TIME) as? DateTime,
                intent.getParcelableExtra(CREATE_BEAN),
                intent.getStringExtra(FROM))
    } else {
        CalendarPresenter(this, CalenderModule(), intent.getStringExtra(CALENDAR_ID) ?: "")
    }

    /**
     * Sets the activated state that the check box's click handler reads to compute the next
     * status. The same state is mirrored on the title field.
     */
    override fun showCalendarCompleteStatus(status: Boolean) {
        val iftCheckBox = findViewById<IconFontTextView>(R.id.iftCheckBox)
        iftCheckBox.isActivated = status
        val icon = getString(if (status) R.string.icon_checked else R.string.icon_unchecked)
        // The icon is set the first time and replaced on later calls.
        if (iftCheckBox.icon == null) {
            iftCheckBox.setIcon(0, 14, icon)
        } else {
            iftCheckBox.replaceIcon(0, icon)
        }
        val editEventContent = findViewById<EditText>(R.id.editEventContent)
        editEventContent.isActivated = status
    }

    override fun showTitle(title: String) {
        findViewById<EditText>(R.id.editEventContent).setText(title)
    }

    /**
     * Marks layoutContent as activated to flag the empty title. The flag stays until the next text
     * change in the title field clears it.
     */
    override fun showTitleEmpty() {
        ToastUtils.showToast("日程内容不可为空", false)
        val layoutContent = findViewById<LinearLayout>(R.id.layoutContent)
        layoutContent.isActivated = true
    }

    override fun showTelNotifyVisibility(visible: Boolean) {
        val layoutTelephone = findViewById<LinearLayout>(R.id.layoutTelNotify)
        layoutTelephone.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Checked means the value is 0. Any other value leaves the switch unchecked.
     */
    override fun showTelephoneNotify(telephoneNotify: Int) {
        findViewById<SwitchButton>(R.id.switchTelephoneNotify).isChecked = telephoneNotify == 0
    }

    /**
     * The toast is posted 1500 ms later, and the screen is left right away through onBackPressed.
     */
    override fun showHaveEmptyCalenderBooks() {
        val layoutTelephone = findViewById<LinearLayout>(R.id.layoutTelNotify)
        layoutTelephone.postDelayed({
            ToastUtils.showToast("还未创建日历本，无法新建日程", false)
        }, 1500)
        onBackPressed()
    }

    /**
     * The success flag is ignored, so the screen closes in both cases.
     */
    override fun showCalendarCreate(success: Boolean) {
        onBackPressed()
    }

    /**
     * Opens the member picker in its type-3 mode with the current sharers preselected. The chosen
     * users come back under REQUEST_SHARE.
     */
    override fun skipToShareActivity(shareUsers: ArrayList<MemberBean>) {
        val params = Params(
                title = "共享给",
                type = 3,
                selectedMember = shareUsers
        )
        startActivityWithTransition(ProjectMemberActivity.open(this, params), REQUEST_SHARE)
    }

    override fun skipToCalendarBookActivity(bookId: String, calendarId: String) {
        startActivityWithTransition(CalendarBookActivity.open(this, calendarId, bookId), REQUEST_CALENDAR_BOOK)
    }

    /**
     * The presenter's detailed time is fetched only for the custom remind value. For every other
     * value, RemindActivity gets null.
     */
    override fun skipToRemindActivity(calendarId: String?, remind: String) {
        val detailTime = if (remind == "custom_remind_time") presenter.getRemindDetailTime() else null
        val remindIntent = RemindActivity.open(
                this,
                calendarId,
                remind,
                detailTime
        )
        startActivityWithTransition(remindIntent, REQUEST_REMIND)
    }

    override fun showAllDayStatus(isAllDay: Boolean) {
        findViewById<SwitchButton>(R.id.switchAllDay).isChecked = isAllDay
    }

    override fun showRemind(remind: String) {
        findViewById<TextView>(R.id.txtRemindValue).text = remind
    }

    override fun showCalendarBook(book: String) {
        findViewById<TextView>(R.id.txtCalendarBookValue).text = book
    }

    override fun showShareList(ids: List<MemberBean>) {
        showShareUsersImages(ids as ArrayList<MemberBean>)
    }

    override fun showAddress(address: String) {
        findViewById<EditText>(R.id.editAddress).setText(address)
    }

    override fun showNotes(notes: String) {
        findViewById<EditText>(R.id.editNotes).setText(notes)
    }

    /**
     * post queues the assignment on the view's UI-thread message queue, so the text is set after
     * the work currently running on that thread finishes.
     */
    override fun showStartTime(startTime: String) {
        findViewById<TextView>(R.id.txtStartTimeValue)
                .post { findViewById<TextView>(R.id.txtStartTimeValue).text = startTime }
    }

    override fun showEndTime(endTime: String) {
        findViewById<TextView>(R.id.txtEndTimeValue)
                .post { findViewById<TextView>(R.id.txtEndTimeValue).text = endTime }
    }

    /**
     * A two-step picker with a date dialog first. For timed events a time dialog follows, and then
     * the result goes to updateStartTime or updateEndTime depending on startTime.
     */
    override fun showDatePicker(time: DateTime, startTime: Boolean, allDay: Boolean) {
        var newTime = time
        // DatePickerDialog months count from 0 and Joda months from 1, so Joda March (3) opens the
        // picker at 2. The null listener leaves result handling to the custom positive button
        // below.
        val datePickerDialog = DatePickerDialog(this, null, time.year, time.monthOfYear - 1, time.dayOfMonth).apply {
            setButton(DatePickerDialog.BUTTON_POSITIVE, "确定") { dialog, which ->
                dialog.dismiss()
                when (which) {
                    DatePickerDialog.BUTTON_POSITIVE -> {
                        val datePicker = (dialog as DatePickerDialog).datePicker
                        // Only the date fields are replaced here. The hour and minute carried in
                        // from the original time become the defaults for the time dialog.
                        newTime = newTime
                                .withYear(datePicker.year)
                                .withMonthOfYear(datePicker.month + 1)
                                .withDayOfMonth(datePicker.dayOfMonth)
                        if (!allDay) {
                            // The time dialog uses 24-hour mode and zeroes the seconds. For
                            // example, picking 14:30 on 5 May gives 5 May 14:30:00.
                            TimePickerDialog(
                                            this@CalendarActivity,
                                            TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute ->
                                                newTime = newTime.withHourOfDay(hourOfDay)
                                                        .withMinuteOfHour(minute)
                                                        .withSecondOfMinute(0)
                                                if (startTime) {
                                                    presenter.updateStartTime(newTime)
                                                } else {
                                                    presenter.updateEndTime(newTime)
                                                }
                                            },
                                            newTime.hourOfDay,
                                            newTime.minuteOfHour,
                                            true
                                    )
                                    .run {
                                        setMessage("请选择时间")
                                        show()
                                    }
                        } else {
                            // All-day events get no time dialog, and their time is fixed at
                            // 09:00:00 on the chosen date.
                            newTime = newTime.withHourOfDay(9).withMinuteOfHour(0).withSecondOfMinute(0)
                            if (startTime) {
                                presenter.updateStartTime(newTime)
                            } else {
                                presenter.updateEndTime(newTime)
                            }
                        }
                    }
                }
            }
            setButton(DatePickerDialog.BUTTON_NEGATIVE, "取消") { dialog, _ ->
                dialog.dismiss()
            }
            setMessage("请选择日期")
        }
        datePickerDialog.show()
    }

    /**
     * Up to four avatar slots are filled from the right, so the last user always sits in the
     * fourth slot. All slots are hidden first, so a null or empty list shows nothing.
     */
    private fun showShareUsersImages(mShareUsers: ArrayList<MemberBean>?) {
        val firstShare = findViewById<IconFontTextView>(R.id.iftShareFirst)
        val secondShare = findViewById<IconFontTextView>(R.id.iftShareSecond)
        val thirdShare = findViewById<IconFontTextView>(R.id.iftShareThird)
        val fourShare = findViewById<IconFontTextView>(R.id.iftShareForth)
        fourShare.visibility = View.GONE
        thirdShare.visibility = View.GONE
        secondShare.visibility = View.GONE
        firstShare.visibility = View.GONE
        if (mShareUsers.isNullOrEmpty()) return
        when (mShareUsers.size) {
            1 -> {
                val user = mShareUsers[0]
                fourShare.visibility = View.VISIBLE
                fourShare.loadAvatar(user)
            }
            // For two users, user0 goes to the third slot and user1 to the fourth.
            2 -> {
                val user0 = mShareUsers[0]
                val user1 = mShareUsers[1]
                fourShare.visibility = View.VISIBLE
                thirdShare.visibility = View.VISIBLE
                fourShare.loadAvatar(user1)
                thirdShare.loadAvatar(user0)
            }
            3 -> {
                val user0 = mShareUsers[0]
                val user1 = mShareUsers[1]
                val user2 = mShareUsers[2]
                fourShare.visibility = View.VISIBLE
                thirdShare.visibility = View.VISIBLE
                secondShare.visibility = View.VISIBLE
                fourShare.loadAvatar(user2)
                thirdShare.loadAvatar(user1)
                secondShare.loadAvatar(user0)
            }
            4 -> {
                val user0 = mShareUsers[0]
                val user1 = mShareUsers[1]
                val user2 = mShareUsers[2]
                val user3 = mShareUsers[3]
                fourShare.visibility = View.VISIBLE
                thirdShare.visibility = View.VISIBLE
                secondShare.visibility = View.VISIBLE
                firstShare.visibility = View.VISIBLE
                fourShare.loadAvatar(user3)
                thirdShare.loadAvatar(user2)
                secondShare.loadAvatar(user1)
                firstShare.loadAvatar(user0)
            }
            else -> {
                // 超过四人时最后一个位置显示总人数
                fourShare.text = mShareUsers.size.toString()
                // For five or more users, the fourth slot shows the total as text on a light-gray
                // oval. The first three users fill the first three slots, so 6 users show users 0
                // to 2 and "6".
                fourShare.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    setColor(ContextCompat.getColor(this@CalendarActivity, R.color.colorLightGray))
                }
                val user0 = mShareUsers[0]
                val user1 = mShareUsers[1]
                val user2 = mShareUsers[2]
                fourShare.visibility = View.VISIBLE
                thirdShare.visibility = View.VISIBLE
                secondShare.visibility = View.VISIBLE
                firstShare.visibility = View.VISIBLE
                thirdShare.loadAvatar(user2)
                secondShare.loadAvatar(user1)
                firstShare.loadAvatar(user0)
            }
        }
    }

    /**
     * A null throwable means success: RESULT_OK is set and the screen closes. A 404 is treated as
     * the event already being gone, so the screen closes without RESULT_OK. Any other error shows
     * a toast and keeps the screen open.
     */
    override fun showDeleteCalendar(throwable: Throwable?) {
        if (throwable != null) {
            if (throwable is HttpResultException && throwable.code == 404) {
                ToastUtils.showToast("事件已被删除", false)
                onBackPressed()
            } else {
                ToastUtils.showToast("删除事件失败", false)
            }
        } else {
            setResult(Activity.RESULT_OK, Intent())
            onBackPressed()
        }
    }

    /**
     * When this activity is the task root, the home page is started first so that going back does
     * not leave an empty task. The refresh broadcast is then sent on every exit.
     */
    override fun onBackPressed() {
        if (isTaskRoot) {
            startHomePage(true)
        }
        sendBroadcastUpdateCalendar()
        super.onBackPressed()
    }

    /**
     * Only receivers registered with LocalBroadcastManager for this exact action string get the
     * refresh.
     */
    private fun sendBroadcastUpdateCalendar() {
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(Intent("com.sysator.cicada.todo.calendar.new.CalendarFragment"))
    }

    /**
     * Results are used only when the child screen returned RESULT_OK with a data intent. Canceled
     * or empty results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_REMIND -> {
                    // The remind value and its detailed time come back under these extra keys and
                    // both go to the presenter.
                    val response = data.getStringExtra("response_remind")
                    val detailTime = data.getStringExtra("detail_time")
                    presenter.updateRemind(response, detailTime)
                }
                REQUEST_CALENDAR_BOOK -> {
                    presenter.updateCalendarBook(data.getParcelableExtra("book"))
                }
                REQUEST_SHARE -> {
                    // The chosen members are read as a MemberBean list under the "users" key and
                    // sent to the presenter as the new share list.
                    val users = data.getParcelableArrayListExtra<MemberBean>("users")
                    uploadShareMember(users)
                }
            }
        }
    }

    private fun uploadShareMember(users: java.util.ArrayList<MemberBean>) {
        presenter.updateShareUser(users)
    }

    /**
     * The exclusion set is rebuilt on every touch event from the three text fields. Because of the
     * short-circuit &&, normal dispatch through super runs only when the gesture holder returns
     * true; otherwise the event stops here and false is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectorHolder.excludeViews = hashSetOf<View?>(
                findViewById<EditText>(R.id.editAddress),
                findViewById<EditText>(R.id.editNotes),
                findViewById<EditText>(R.id.editEventContent))
        return gestureDetectorHolder.dispatchMotionEvent(ev,
                findViewById<IconFontTextView>(R.id.iftActionLeft),
                findViewById<IconFontTextView>(R.id.iftActionRight)
        ) && super.dispatchTouchEvent(ev)
    }

    /**
     *　不需要错误提示
     */
    override fun showError(msg: String) {
    }

    /**
     * Does nothing, so a failed notes update leaves the edited text in the field with no message.
     */
    override fun showUpdateNoteFailure(){

    }

}
