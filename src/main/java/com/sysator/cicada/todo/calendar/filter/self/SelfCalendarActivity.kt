/*
 * Lets the user create or edit a personal calendar: a name, one of nine colours, a team-sharing
 * switch and a set of members to share it with. newInstance packs the mode and the optional
 * CalendarBook into the Intent, and the lazy fields read them back when first used. The confirm
 * button sends the form to the presenter. The presenter answers through the response methods,
 * which then push the share list, or set a result and close the screen. shareToUser holds the
 * member list shared by the picker, the server load and the add/edit replies.
 */
package com.sysator.cicada.todo.calendar.filter.self

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branezo.recyclerviewhelper.adapter.AutoRefreshAdapter
import com.branezo.recyclerviewhelper.adapter.CacheViewHolder
import com.kyleduo.switchbutton.SwitchButton
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.member.Params
import com.sysator.cicada.member.list.ProjectMemberActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.todo.calendar.ShareCalendarInfo
import com.sysator.cicada.todo.calendar.ToUserBean
import com.sysator.cicada.todo.calendar.filter.CalendarBook
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.iconfont.IconFontTextView

class SelfCalendarActivity : PresenterActivity<SelfCalendarContract.Presenter>(), SelfCalendarContract.View {
    companion object {
        private const val KEY_IS_EDIT = "is_edit"
        private const val KEY_CALENDAR_BOOK = "calebdarBook"
        private const val KEY_GROUP_POSITION = "group_position"
        private const val KEY_CHILD_POSITION = "child_position"
        const val KEY_CREATE_SELF_CALENDAR = "create_self_calendar"
        const val KEY_DELETE_SELF_CALENDAR = "delete_self_calendar"
        const val KEY_EDIT_SELF_CALENDAR = "edit_self_calendar"
        const val REQUEST_SHARE = 153
        /**
         * Builds the launch Intent; with the defaults (no book, positions 0) it describes a fresh
         * create screen.
         */
        fun newInstance(context: Context,
                        isEdit: Boolean,
                        calendarBook: CalendarBook? = null,
                        groupPosition: Int = 0,
                        childPosition: Int = 0): Intent {
            val intent = Intent(context, SelfCalendarActivity::class.java)
            intent.putExtra(KEY_IS_EDIT, isEdit)
            intent.putExtra(KEY_CALENDAR_BOOK, calendarBook)
            intent.putExtra(KEY_GROUP_POSITION, groupPosition)
            intent.putExtra(KEY_CHILD_POSITION, childPosition)
            return intent
        }
    }

    /**
     * Lazy, so the Intent is read only on first use; a missing extra means create mode.
     */
    private val isEdit by lazy { intent.getBooleanExtra(KEY_IS_EDIT, false) }
    private val calendarBook by lazy { intent.getParcelableExtra<CalendarBook?>(KEY_CALENDAR_BOOK) }
    /**
     * Passed the back icon in dispatchTouchEvent, so it needs the activity as soon as touches
     * arrive.
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }
    /**
     * Replaced by server data or the member picker's result, and read when sharing is pushed after
     * add or edit.
     */
    private val shareToUser: ArrayList<MemberBean> = arrayListOf()
    override fun createPresenter(): SelfCalendarContract.Presenter =
            SelfCalendarPresenter(this, SelfCalendarModule())

    /**
     * Adapter positions 0..8 index this list; the confirm handler turns a position into a stored
     * colour number.
     */
    private val colors: ArrayList<Int> by lazy {
        arrayListOf(R.color.color1_927dff,
                R.color.color2_3195e9,
                R.color.color3_26bed1,
                R.color.color4_24b796,
                R.color.color5_ecc15b,
                R.color.color6_3fc22e,
                R.color.color7_ffa64f,
                R.color.color8_ff7da5,
                R.color.color9_ff7d7d,
        )
    }
    private val adapter by lazy{
        object : AutoRefreshAdapter<CacheViewHolder, Int>() {
            /**
             * -1 means no colour chosen yet, and confirm is then refused; initView sets the
             * starting value from the book being edited.
             */
            var checkedPosition = -1
            override fun onBindViewHolder(holder: CacheViewHolder, position: Int) {
                with(holder.containerView.findViewById<IconFontTextView>(R.id.iftColor)) {
                    // Text is cleared first so setIcon draws only the tick or empty circle, tinted
                    // with this row's colour.
                    text = ""
                    setIcon(0, 16, if (checkedPosition == position) R.string.icon_checked_round else R.string.icon_unchecked_round)
                    setTextColor(ContextCompat.getColor(this@SelfCalendarActivity, get(position)))
                    singleClick {
                        // A full refresh redraws every row, so only the clicked row keeps the
                        // checked icon.
                        checkedPosition = position
                        notifyDataSetChanged()
                    }
                }
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CacheViewHolder {
                val itemView = LayoutInflater.from(this@SelfCalendarActivity)
                        .inflate(R.layout.calendar_color_item, parent, false)
                return CacheViewHolder(itemView)
            }
        }
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_self_calendar

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = getString(R.string.calendar_self)
        findViewById<Button>(R.id.btnConfig).singleClick {
            // Checks run in order: an empty name is reported first, then a missing colour, and
            // nothing is sent until both pass.
            val nameText = findViewById<EditText>(R.id.editCalendarNameValue).text
            if (nameText.isNullOrEmpty()) {
                ToastUtils.showToast("请输入日历名称")
                return@singleClick
            }
            if (adapter.checkedPosition == -1) {
                ToastUtils.showToast("请选择日历颜色")
                return@singleClick
            }
            if (isEdit) {
                // Edit mode changes the book that came with the Intent; if none was passed, run is
                // skipped and no request is made.
                calendarBook?.run {
                    calendarName = findViewById<EditText>(R.id.editCalendarNameValue).text.toString()
                    // Stored colour counts down from the position: position 0 gives 9, position 8
                    // gives 1.
                    calendarColor = 9 - adapter.checkedPosition
                    // The edit path stores sharing as 1 or 0, while the add path below passes the
                    // switch as a boolean.
                    isShareColleague = if (findViewById<SwitchButton>(R.id.switchCalendarShareToTeam).isChecked) 1 else 0
                    presenter.editCalender(this)
                }
            } else {
                presenter.addCalender(findViewById<EditText>(R.id.editCalendarNameValue).text.toString(),
                        adapter.checkedPosition,
                        findViewById<SwitchButton>(R.id.switchCalendarShareToTeam).isChecked)
            }
        }
        findViewById<Button>(R.id.btnDelete).apply {
            // Delete only makes sense for an existing calendar, so it is hidden in create mode.
            this.visibility = if (isEdit) View.VISIBLE else View.GONE
            this.singleClick {
                // An empty id is sent when no book was passed.
                presenter.deleteCalender(calendarBook?.id ?: "")
            }
        }
        findViewById<IconFontTextView>(R.id.iftActionLeft).run {
            setIcon(0, 14, R.string.icon_left_allow)
            singleClick { onBackPressed() }
        }
        findViewById<SwitchButton>(R.id.switchCalendarShareToTeam).run {
            // Only an edited book flagged 1 starts switched on; create mode always starts off.
            isChecked = (isEdit && calendarBook?.isShareColleague == 1)
        }
        findViewById<EditText>(R.id.editCalendarNameValue).run {
            setText(calendarBook?.calendarName)
            singleClick { it.openInputMethod() }
        }
        findViewById<RecyclerView>(R.id.rvCalendarColor).run {
            layoutManager = LinearLayoutManager(this@SelfCalendarActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@SelfCalendarActivity.adapter
            // Load the nine colours first, then set the starting choice and refresh so its tick
            // appears; with no book the choice stays -1.
            this@SelfCalendarActivity.adapter.refresh(colors, null)
            this@SelfCalendarActivity.adapter.checkedPosition = calendarBook?.color ?: -1
            this@SelfCalendarActivity.adapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.txtCalendarShareToKey).singleClick {
            // The picker gets the current shareToUser list as its selection, so members already
            // chosen start ticked; the result comes back in onActivityResult.
            startActivityWithTransition(
                    ProjectMemberActivity.open(
                            this@SelfCalendarActivity,
                            Params(
                                    type = 7,
                                    title = "共享给",
                                    singleChoice = false,
                                    selectedMember = this@SelfCalendarActivity.shareToUser
                            )
                    ),
                    REQUEST_SHARE
            )
        }

        if (isEdit) {
            // Only an existing calendar has share users to load; the reply lands in
            // responseShareUsers.
            presenter.getShareUsers(calendarBook?.id ?: "")
        }
    }

    /**
     * Fills four avatar slots from the right, with the list reversed: Forth gets the last member
     * and First the earliest. Every slot is cleared and hidden first, so a shorter list leaves no
     * old avatars behind.
     */
    private fun showShareUsersImages(mShareUsers: ArrayList<MemberBean>?) {
        findViewById<IconFontTextView>(R.id.iftShareForth).text = ""
        findViewById<IconFontTextView>(R.id.iftShareThird).text = ""
        findViewById<IconFontTextView>(R.id.iftShareSecond).text = ""
        findViewById<IconFontTextView>(R.id.iftShareFirst).text = ""
        findViewById<IconFontTextView>(R.id.iftShareForth).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftShareThird).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftShareSecond).visibility = View.GONE
        findViewById<IconFontTextView>(R.id.iftShareFirst).visibility = View.GONE

        if (!mShareUsers.isNullOrEmpty()) {
            // With 1 to 4 members each shows its own avatar; for 3, Forth shows index 2, Third
            // index 1, Second index 0 and First stays hidden.
            when (mShareUsers.size) {
                1 -> {
                    val shareFirst = mShareUsers[0]
                    findViewById<IconFontTextView>(R.id.iftShareForth).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareForth).loadAvatar(shareFirst)
                }
                2 -> {
                    val shareFirst = mShareUsers[1]
                    val shareSecond = mShareUsers[0]
                    findViewById<IconFontTextView>(R.id.iftShareForth).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareThird).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareForth).loadAvatar(shareFirst)
                    findViewById<IconFontTextView>(R.id.iftShareThird).loadAvatar(shareSecond)
                }
                3 -> {
                    val shareFirst = mShareUsers[2]
                    val shareSecond = mShareUsers[1]
                    val shareThird = mShareUsers[0]
                    findViewById<IconFontTextView>(R.id.iftShareForth).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareThird).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareSecond).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareForth).loadAvatar(shareFirst)
                    findViewById<IconFontTextView>(R.id.iftShareThird).loadAvatar(shareSecond)
                    findViewById<IconFontTextView>(R.id.iftShareSecond).loadAvatar(shareThird)
                }
                4 -> {
                    val shareFirst = mShareUsers[3]
                    val shareSecond = mShareUsers[2]
                    val shareThird = mShareUsers[1]
                    val shareForth = mShareUsers[0]
                    findViewById<IconFontTextView>(R.id.iftShareForth).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareThird).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareSecond).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareFirst).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareForth).loadAvatar(shareFirst)
                    findViewById<IconFontTextView>(R.id.iftShareThird).loadAvatar(shareSecond)
                    findViewById<IconFontTextView>(R.id.iftShareSecond).loadAvatar(shareThird)
                    findViewById<IconFontTextView>(R.id.iftShareFirst).loadAvatar(shareForth)
                }
                else -> {
                    // More than four: Forth becomes a grey circle with the total count, and the
                    // other three show the first three members. For 6, Forth shows "6", Third
                    // index 2, Second index 1, First index 0.
                    val shareFirst = mShareUsers[2]
                    val shareSecond = mShareUsers[1]
                    val shareThird = mShareUsers[0]
                    findViewById<IconFontTextView>(R.id.iftShareForth).text = mShareUsers.size.toString()
                    findViewById<IconFontTextView>(R.id.iftShareForth).background = GradientDrawable().apply {
                        shape = GradientDrawable.OVAL
                        setColor(ContextCompat.getColor(this@SelfCalendarActivity, R.color.colorLightGray))
                    }
                    findViewById<IconFontTextView>(R.id.iftShareForth).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareThird).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareSecond).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareFirst).visibility = View.VISIBLE
                    findViewById<IconFontTextView>(R.id.iftShareThird).loadAvatar(shareFirst)
                    findViewById<IconFontTextView>(R.id.iftShareSecond).loadAvatar(shareSecond)
                    findViewById<IconFontTextView>(R.id.iftShareFirst).loadAvatar(shareThird)
                }
            }
        }
    }

    override fun showError(t: Throwable?) {
        super.showError(t)
        // Turns both buttons back on after a failed request so the user can try again.
        findViewById<Button>(R.id.btnConfig).isEnabled = true
        findViewById<Button>(R.id.btnDelete).isEnabled = true
    }

    /**
     * Once the new calendar exists, its server id and name are used to push the chosen members,
     * each sent with false and with an empty string for a missing phone or username.
     */
    override fun responseAddCalender(calendarBook: CalendarBook) {
        presenter.setShareUsers(ShareCalendarInfo(calendarBook.id, calendarBook.calendarName).apply {
            shareToUser.forEach {
                toUser.add(ToUserBean(false, it.phone ?: "", it.username ?: "", it.id))
            }
        })
    }

    override fun responseDeleteCalender() {
        // The flag tells the caller this calendar was removed; the screen closes right after the
        // result is set.
        Intent().apply {
            putExtra(KEY_DELETE_SELF_CALENDAR, true)
        }.let {
            setResult(RESULT_OK, it)
        }
        onBackPressed()
    }

    override fun responseEditCalender() {
        // Uses the id and name of the edited book, falling back to empty strings, and sends the
        // same member list as the add path.
        presenter.setShareUsers(ShareCalendarInfo(calendarBook?.id ?: "", calendarBook?.calendarName
                ?: "").apply {
            shareToUser.forEach {
                toUser.add(ToUserBean(false, it.phone ?: "", it.username ?: "", it.id))
            }
        })
    }

    override fun responseShareUsers(shareUserInfos: ArrayList<MemberBean>) {
        // Replace rather than merge, so the list always matches the latest server reply or picker
        // result before the avatars are redrawn.
        shareToUser.clear()
        shareToUser.addAll(shareUserInfos)
        showShareUsersImages(shareUserInfos)
    }

    override fun responseOperation() {
        // The two flags are exclusive: edit mode reports an edit, create mode reports a creation.
        Intent().apply {
            if (isEdit) {
                putExtra(KEY_CREATE_SELF_CALENDAR, false)
                putExtra(KEY_EDIT_SELF_CALENDAR, true)
            } else {
                putExtra(KEY_CREATE_SELF_CALENDAR, true)
                putExtra(KEY_EDIT_SELF_CALENDAR, false)
            }
        }.let {
            setResult(RESULT_OK, it)
        }
        onBackPressed()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The gesture holder sees each event first; super runs only when it returns true, and true
        // is returned only when both return true.
        if (!(gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.iftActionLeft)) && super.dispatchTouchEvent(ev))) {
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Cancelled or empty results are ignored, so the current share list stays as it was.
            resultCode == RESULT_OK && data != null -> {
                if (requestCode == REQUEST_SHARE) {
                    // The picker returns its full selection under "users", which replaces
                    // shareToUser through responseShareUsers.
                    val list = data.getParcelableArrayListExtra<MemberBean>("users")
                    responseShareUsers(list)
                }
            }
        }
    }
}
