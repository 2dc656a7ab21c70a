/*
 * Collects one new record for the customer whose id arrives in the launching intent and hands it
 * to the presenter. A lazily built recordBean holds all the screen's state. It starts with way 1
 * and the first passed contact. The contact and record-way pickers report back through
 * onActivityResult, the date and time dialogs and the text field write straight into the bean, and
 * each change refreshes its label. Confirm checks the bean and sends it to the presenter. The
 * presenter's success callback returns RESULT_OK and closes the screen.
 */
package com.sysator.cicada.tools.customer.record.create

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.calender.CalenderContract
import com.sysator.cicada.cooperate.activity.createfinance.addDisableEmojiFilter
import com.sysator.cicada.getKeyString
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.customer.ContactsInfoBean
import com.sysator.cicada.tools.customer.contacts.list.ChoiceContactsActivity
import com.sysator.cicada.tools.finance.single.SingleChoiceActivity
import com.sysator.cicada.tools.finance.single.SingleItemBean
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.IconFontTextView

import org.joda.time.DateTime

class CreateSituationRecordActivity : PresenterActivity<CreateSituationRecordContract.Presenter>(), CreateSituationRecordContract.View {

    /**
     * 主体：客户id
     */
    private val customerID by lazy { intent.getStringExtra(KEY_CUSTOMER_ID) }

    /**
     * 新建跟进记录
     */
    private val recordBean by lazy {
        // Built on first access, which also triggers reading contactInfos from the intent, so it
        // must not be touched before the intent is available.
        SituationRecordBean().also {
            it.customerId = customerID
            /**
             * 记录行为默认电话
             */
            it.recordWay = 1
            // With an empty contact list the contact fields stay null, so confirm shows the
            // contact toast until one is picked.
            if (contactInfos.size > 0) {
                it.contactId = contactInfos[0].contactId
                it.contactName = contactInfos[0].contactName
                it.contactPhone = contactInfos[0].contactPhone
            }
        }
    }

    private val contentViewLayoutId = R.layout.activity_situation_record

    companion object {
        private const val KEY_CUSTOMER_ID = "customerId"
        private const val KEY_CONTACT_INFO = "contactInfos"
        private const val REQUEST_USER = 16
        private const val REQUEST_RECORD = 17

        /**
         * The list order matters: the contact picker reports back an index into this same list.
         */
        fun newIntent(context: Context, customerId: String, contactInfos: ArrayList<ContactsInfoBean>): Intent {
            return Intent(context, CreateSituationRecordActivity::class.java).apply {
                putExtra(KEY_CUSTOMER_ID, customerId)
                putExtra(KEY_CONTACT_INFO, contactInfos)
            }
        }
    }

    override fun createPresenter(): CreateSituationRecordContract.Presenter {
        return CreateSituationRecordPresenter(this, CreateSituationRecordModule())
    }

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }

    /**
     * Tracks the contactId of the current pick and is handed to the contact chooser; an empty
     * string means nothing is picked or the contact has no id.
     */
    internal var selectId: String = ""

    private val contactInfos by lazy {
        intent.getParcelableArrayListExtra<ContactsInfoBean>(KEY_CONTACT_INFO) ?: arrayListOf<ContactsInfoBean>()
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).text = "情况记录"
        // Uses the same first-contact rule as recordBean, so the label, the bean and the chooser
        // start out in agreement.
        selectId = if (contactInfos.size > 0) {
            contactInfos[0].contactId ?: ""
        } else ""
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, R.string.icon_close)
            singleClick {
                onBackPressed()
            }
        }

        findViewById<TextView>(R.id.txtRecordBehaviorValue).apply {
            // Codes 1 to 3 get fixed labels; any other value, including null, shows 其他.
            text = when (recordBean.recordWay) {
                1 -> "电话"
                2 -> "微信"
                3 -> "拜访"
                else -> "其他"
            }
        }

        findViewById<TextView>(R.id.txtContactsValue).apply {
            text = recordBean.contactName
        }

        findViewById<TextView>(R.id.txtNextFollowUpValue).apply {
            text = recordBean.nextRecordTime
        }

        findViewById<TextView>(R.id.txtContactsKey).apply {
            text = getKeyString("联系人*", false)
            singleClick {
                text = getKeyString("联系人*", false)
                startActivityWithTransition(ChoiceContactsActivity.open(this@CreateSituationRecordActivity, contactInfos, selectId), REQUEST_USER)
            }
        }

        findViewById<TextView>(R.id.txtRecordBehaviorKey).apply {
            text = getKeyString("记录行为*", false)
            singleClick {
                text = getKeyString("记录行为*", false)
                // The current way code is passed as a string, or as an empty string when the code
                // is null.
                startActivityWithTransition(SingleChoiceActivity.getIntent(this@CreateSituationRecordActivity, "记录行为", "记录行为", recordBean.recordWay?.toString()
                        ?: ""), REQUEST_RECORD)
            }
        }

        findViewById<TextView>(R.id.txtNextFollowUpKey).apply {
            singleClick {
                val value = recordBean.nextRecordTime
                // An existing value is parsed with FORMAT_NORMAL, the same pattern showDatePicker
                // writes, so a stored time reopens the pickers at that moment; null or empty
                // starts from now.
                showDatePicker(if (value.isNullOrEmpty()) DateTime.now() else DateTime.parse(value, CalenderContract.Presenter.FORMAT_NORMAL))
            }
        }

        findViewById<EditText>(R.id.editInputContent).addDisableEmojiFilter()

        //跟进内容
        findViewById<EditText>(R.id.editInputContent).apply {
            /**
             * Set the content.
             */
            setText(recordBean.content)

            singleClick {
                openInputMethod()
            }

            /**
             * Observe content, to toggle the activated state of the confirm button.
             */
            addTextChangedListener(object : TextWatcherAdapter() {
                // Every keystroke copies the text into the bean and marks the button activated
                // when it is non-empty; activation only changes the button's state, and the click
                // handler still checks the content itself.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = s.toString().let {
                    recordBean.content = it
                    this@CreateSituationRecordActivity.findViewById<Button>(R.id.btnConfirm).isActivated = it.isNotEmpty()
                }
            })

            /**
             * Save the content when the focus is lost.
             */
            onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                if (hasFocus.not()) {
                    // Writes the same text the watcher already stored, taken from the field at the
                    // moment focus is lost.
                    val string = (v as EditText).editableText.toString()
                    recordBean.content = string
                }
            }
        }

        //提交
        findViewById<Button>(R.id.btnConfirm).apply {
            singleClick {
                // Checks run in order content, way, contact; the first failure shows its toast and
                // stops, so only one message appears per tap.
                if (recordBean.content.isNullOrEmpty()) {
                    ToastUtils.showToast("请请输入跟进内容")
                    return@singleClick
                }
                if (recordBean.recordWay == null) {
                    ToastUtils.showToast("请选择记录行为")
                    return@singleClick
                }
                if (recordBean.contactId.isNullOrEmpty()) {
                    ToastUtils.showToast("请选择联系人")
                    return@singleClick
                }
                presenter.addSituationRecord(recordBean)
            }
        }
    }

    /**
     * A time is chosen in two steps: a positive date choice opens a time dialog, and only the time
     * callback stores the result. Picking 2024 month index 2 day 5 and then 14:30 stores
     * 2024-03-05 14:30:00 in FORMAT_NORMAL, with seconds forced to 0.
     */
    private fun showDatePicker(dt: DateTime) {
        var date = dt
        val onClickListener = DialogInterface.OnClickListener { di, which ->
            di.dismiss()
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    val picker = (di as DatePickerDialog).datePicker
                    // DatePicker months start at 0 while Joda months start at 1, hence the +1 here
                    // and the −1 when the dialog is opened.
                    date = date.withYear(picker.year).withMonthOfYear(picker.month + 1).withDayOfMonth(picker.dayOfMonth)
                    // The final true argument selects 24-hour mode for the time dialog.
                    TimePickerDialog(this, TimePickerDialog.OnTimeSetListener { view, hour, minute ->
                        date = date.withHourOfDay(hour).withMinuteOfHour(minute).withSecondOfMinute(0)
                        recordBean.nextRecordTime = date.toString(CalenderContract.Presenter.FORMAT_NORMAL)
                        findViewById<TextView>(R.id.txtNextFollowUpValue).apply {
                            text = recordBean.nextRecordTime
                        }
                    }, date.hourOfDay, date.minuteOfHour, true).apply {
                        setMessage("请选择时间")
                        show()
                    }
                }
                // Removing clears the bean's value to an empty string, which the key's click
                // handler treats as unset.
                DialogInterface.BUTTON_NEUTRAL -> {//执行移除操作
                    recordBean.nextRecordTime = ""
                    findViewById<TextView>(R.id.txtNextFollowUpValue).apply {
                        text = ""
                    }
                }
            }
        }
        // No date-set listener is passed; all three buttons share onClickListener, which tells
        // them apart by the which argument, and cancel only dismisses the dialog.
        DatePickerDialog(this, null,
                date.year, date.monthOfYear - 1, date.dayOfMonth).apply {
            setButton(DialogInterface.BUTTON_NEUTRAL, "移除", onClickListener)
            setButton(DialogInterface.BUTTON_POSITIVE, "确定", onClickListener)
            setButton(DialogInterface.BUTTON_NEGATIVE, "取消", onClickListener)
            setMessage("请选择日期")
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks leave the bean and the labels unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_USER -> {
                if (data == null) return
                // A missing extra defaults to index 0, and the index has to fall inside
                // contactInfos as passed to newIntent.
                val index = data.getIntExtra("select_position", 0)
                val bean = contactInfos[index]
                selectId = bean.contactId ?: ""
                recordBean.contactId = bean.contactId
                recordBean.contactName = bean.contactName
                recordBean.contactPhone = bean.contactPhone
                findViewById<TextView>(R.id.txtContactsValue).text = bean.contactName
            }
            REQUEST_RECORD -> {
                if (data == null) return
                val bean = data.getParcelableExtra<SingleItemBean>("single_choice")
                // The chosen item's id string becomes the numeric record way, and the label shows
                // the chooser's own name rather than the mapping used in initView.
                recordBean.recordWay = bean.id.toInt()
                findViewById<TextView>(R.id.txtRecordBehaviorValue).text = bean.name
            }
        }
    }

    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // && short-circuits: super receives the event only when the gesture holder returns true.
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById<IconFontTextView>(R.id.iftActionLeft)) &&
                super.dispatchTouchEvent(ev)
    }

    /**
     * 情况记录提交回调
     */
    override fun responseSituationRecord() {
        // Called by the presenter after addSituationRecord; RESULT_OK tells the launching screen a
        // record was added before this one closes.
        setResult(Activity.RESULT_OK)
        onBackPressed()
    }

}
