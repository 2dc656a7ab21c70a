/*
 * Collects the inputs for an interest calculation (debt amount, normal interest amount, rate type,
 * rate value, start and end dates), passes them to the presenter, and shows the values the
 * presenter sends back through the show methods. The two amount fields pass their text to the
 * presenter when they lose focus, and all three typed values are passed again just before
 * calculating. The calculate button is enabled only while all five displayed inputs are non-empty.
 * The result screen is opened for a result, and a RESULT_OK return calls presenter.subscribe(),
 * the same call the reset text makes.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.sysator.cicada.CommonClickableSpan
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.panels.NumberEditPanel
import com.sysator.cicada.view.popupwindow.SingleChoiceBottomSheet
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.joda.time.DateTime

class DelayInterestActivity : PresenterActivity<IDelayInterestPresenter>(), IDelayInterestView {

    companion object {
        /**
         * Request code shared by showCalculateComplete and onActivityResult, so only a return from
         * the result screen can trigger a reset.
         */
        const val REQUEST_RESET = 1

        fun open(context: Context) {
            context.startActivity(Intent(context, DelayInterestActivity::class.java))
        }
    }

    /**
     * Created lazily, on the first touch dispatch, after the activity is fully constructed.
     */
    private val gestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    override fun getContentViewLayoutId(): Int = R.layout.activity_delay_interest

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).setIcon(0, 14, R.string.icon_left_allow)
        findViewById<IconFontTextView>(R.id.iftActionLeft).singleClick { onBackPressed() }

        findViewById<IconFontTextView>(R.id.iftTitle).text = "迟延履行利息"
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE

        findViewById<EditText>(R.id.editDebtValue).singleClick { it.openInputMethod() }
        // The pattern allows up to 12 integer digits and at most two decimals: 123.45 matches,
        // 1.234 does not. The second argument is passed through unchanged.
        findViewById<EditText>(R.id.editDebtValue).filters =
            arrayOf(RegexFilter(Regex("[\\d]{0,12}?(\\.[\\d]{0,2}?)?"), 15))
        findViewById<EditText>(R.id.editDebtValue).addTextChangedListener(object : TextWatcherAdapter() {
            // The caption text is refreshed on every change, but its visibility and the row height
            // change only while the field has focus. A setText from showDebt on an unfocused field
            // therefore leaves the caption collapsed. The row grows from 53 to 73 dp to make room
            // for the caption.
            override fun afterTextChanged(s: Editable) {
                val chinese = ChineseNumberFormat.format(s.toString())
                findViewById<TextView>(R.id.txtChineseDebt).text = chinese
                if (findViewById<EditText>(R.id.editDebtValue).isFocused) {
                    findViewById<TextView>(R.id.txtChineseDebt).visibility =
                        if (chinese.isNotEmpty()) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.txtDebtKey).minHeight =
                        WindowUtils.dip2Px(if (chinese.isNotEmpty()) 73F else 53F)
                }
                checkCalculateBtnEnable()
            }
        })
        // Gaining focus re-expands the caption if there is text, and clears the activated state
        // that showDebt sets for "0.00". Losing focus pushes the text to the presenter and
        // collapses the row.
        findViewById<EditText>(R.id.editDebtValue).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                val text = (v as EditText).editableText.toString()
                if (hasFocus) {
                    if (text.isNotEmpty()) {
                        findViewById<TextView>(R.id.txtChineseDebt).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtDebtKey).minHeight = WindowUtils.dip2Px(73F)
                    }
                    findViewById<TextView>(R.id.txtDebtKey).isActivated = false
                } else {
                    presenter.onDebtChanged(text)
                    findViewById<TextView>(R.id.txtChineseDebt).visibility = View.GONE
                    findViewById<TextView>(R.id.txtDebtKey).minHeight = WindowUtils.dip2Px(53F)
                }
            }

        // Works the same way as the debt field, with its own caption and key views.
        findViewById<EditText>(R.id.editNormallyValue).singleClick { it.openInputMethod() }
        findViewById<EditText>(R.id.editNormallyValue).filters =
            arrayOf(RegexFilter(Regex("[\\d]{0,12}?(\\.[\\d]{0,2}?)?"), 15))
        findViewById<EditText>(R.id.editNormallyValue).addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val chinese = ChineseNumberFormat.format(s.toString())
                findViewById<TextView>(R.id.txtChineseNormally).text = chinese
                if (findViewById<EditText>(R.id.editNormallyValue).isFocused) {
                    findViewById<TextView>(R.id.txtChineseNormally).visibility =
                        if (chinese.isNotEmpty()) View.VISIBLE else View.GONE
                    findViewById<TextView>(R.id.txtNormallyKey).minHeight =
                        WindowUtils.dip2Px(if (chinese.isNotEmpty()) 73F else 53F)
                }
                checkCalculateBtnEnable()
            }
        })
        findViewById<EditText>(R.id.editNormallyValue).onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                val text = (v as EditText).editableText.toString()
                if (hasFocus) {
                    if (text.isNotEmpty()) {
                        findViewById<TextView>(R.id.txtChineseNormally).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.txtNormallyKey).minHeight = WindowUtils.dip2Px(73F)
                    }
                    findViewById<TextView>(R.id.txtNormallyKey).isActivated = false
                } else {
                    presenter.onNormallyChanged(text)
                    findViewById<TextView>(R.id.txtChineseNormally).visibility = View.GONE
                    findViewById<TextView>(R.id.txtNormallyKey).minHeight = WindowUtils.dip2Px(53F)
                }
            }

        // Each rate entry is a pair of id and label. The current selection is found by matching
        // ids, so the index is -1 if the request's rate id is not in the list. Only the labels are
        // shown, but a click passes the full pair to the presenter.
        findViewById<TextView>(R.id.txtInterestKey).singleClick { _ ->
            val list = presenter.getRateTypeList()
            SingleChoiceBottomSheet().apply {
                setTitle("利率类型")
                setSelectedPosition(list.indexOfFirst {
                    it.first == presenter.getRequest().rate.first
                })
                setOnItemClickListener { position ->
                    presenter.onRateChanged(list[position])
                    dismiss()
                }
                adapter.refresh(list.map { Pair("", it.second) }, null)
            }.show(supportFragmentManager, null)
        }

        // Each override calls super first and returns its result, so the base panel behaviour is
        // kept. On focus loss the panel value is pushed to the presenter, as the amount fields do.
        findViewById<NumberEditPanel>(R.id.panelRateValue).setPanelListener(object :
            NumberEditPanel.HintEmptyOnZeroWithoutChineseListener() {
            override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
                val result = super.onFocusChange(panel, value, hasFocus)
                if (!hasFocus) {
                    presenter.onContractRateChanged(findViewById<NumberEditPanel>(R.id.panelRateValue).getValue())
                }
                return result
            }

            override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
                val result = super.afterValueChanged(editValue, s)
                checkCalculateBtnEnable()
                return result
            }
        })

        // The presenter chooses the date range and selection, then calls back openDatePicker with
        // the start flag.
        findViewById<TextView>(R.id.txtStartTimeKey).singleClick {
            presenter.onOpenDatePicker(true)
        }
        findViewById<TextView>(R.id.txtEndTimeKey).singleClick {
            presenter.onOpenDatePicker(false)
        }

        // LinkMovementMethod is required for the clickable span to receive taps.
        findViewById<TextView>(R.id.txtMessage).movementMethod = LinkMovementMethod.getInstance()
        // The span is set over the bracketed title before the prefix and suffix are added. Because
        // the span is exclusive at both ends, text inserted at index 0 or appended at the end
        // falls outside it, so only the title opens the rule screen.
        findViewById<TextView>(R.id.txtMessage).text = SpannableStringBuilder("《迟延履行计算规则》").apply {
            setSpan(CommonClickableSpan {
                CalculateRuleActivity.open(this@DelayInterestActivity, "迟延履行计算规则", "delay_interest")
            }, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            insert(0, "依据")
            append("，结果仅供参考")
        }

        // Resets through the same subscribe call that runs when the result screen returns
        // RESULT_OK.
        findViewById<TextView>(R.id.txtReset).singleClick {
            presenter.subscribe()
        }
        findViewById<Button>(R.id.btnCalculate).singleClick {
            // A field that still holds focus has not yet passed its value to the presenter.
            presenter.onDebtChanged(findViewById<EditText>(R.id.editDebtValue).editableText.toString())
            presenter.onNormallyChanged(findViewById<EditText>(R.id.editNormallyValue).editableText.toString())
            presenter.onContractRateChanged(findViewById<NumberEditPanel>(R.id.panelRateValue).getValue())
            // Called only after the three pushes above, so the calculation sees the values still
            // in the fields.
            presenter.onCalculate()
        }
    }

    override fun createPresenter(): DelayInterestPresenter {
        return DelayInterestPresenter(this, DelayInterestModule())
    }

    override fun showDebt(debt: String) {
        // A debt of "0.00" is shown as an empty field with the key label activated. The empty
        // field keeps the calculate button disabled, and the activated state is cleared when the
        // field gains focus.
        if (debt == "0.00") {
            findViewById<EditText>(R.id.editDebtValue).text = null
            findViewById<TextView>(R.id.txtDebtKey).isActivated = true
        } else {
            findViewById<EditText>(R.id.editDebtValue).setText(debt)
        }
    }

    override fun showNormal(normal: String) {
        findViewById<EditText>(R.id.editNormallyValue).setText(normal)
    }

    /**
     * The triple holds a type id, a display label and the current value.
     */
    override fun showRate(rate: Triple<Int, String, String>) {
        findViewById<TextView>(R.id.txtInterestValue).text = rate.second
        // Rate types 4 and 5 are entered as a multiple instead of a percentage
        val fixed = rate.first == 4 || rate.first == 5
        findViewById<NumberEditPanel>(R.id.panelRateValue).setKeyText(
            if (fixed) "约定倍数（倍）" else "约定利率（%）")
        findViewById<NumberEditPanel>(R.id.panelRateValue).setHint(
            if (fixed) "请输入约定倍数" else "请输入约定利率")
        // Multiples accept up to 5 integer digits and 6 decimals. Percentages accept either 100
        // with only zero decimals, or up to two integer digits with six decimals: 99.5 and 100.000
        // match, while 100.5 and 150 do not. The key text, hint and filter are set before the
        // value is written.
        if (fixed) {
            findViewById<NumberEditPanel>(R.id.panelRateValue).setFilter(
                RegexFilter(Regex("[\\d]{0,5}?(\\.[\\d]{0,6}?)?"), 12))
        } else {
            findViewById<NumberEditPanel>(R.id.panelRateValue).setFilter(
                RegexFilter(Regex("(100(\\.[0]{0,6}?)?)|([\\d]{0,2}?(\\.[\\d]{0,6}?)?)"), 10))
        }
        findViewById<NumberEditPanel>(R.id.panelRateValue).setValue(rate.third)
    }

    override fun showContractRate(rate: String) {
        findViewById<NumberEditPanel>(R.id.panelRateValue).setValue(rate)
    }

    /**
     * Because of the && short-circuit, super is called only when the holder returns true.
     * Otherwise false is returned and the views never receive the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return gestureDetectorHolder.dispatchMotionEvent(ev, findViewById(R.id.iftActionLeft)) &&
                super.dispatchTouchEvent(ev)
    }

    /**
     * The dates count as filled only once showStartTime and showEndTime have put text in their
     * views. This check runs after text changes, panel value changes and date picks.
     */
    private fun checkCalculateBtnEnable() {
        val enable = findViewById<EditText>(R.id.editDebtValue).text.isNotEmpty() &&
                findViewById<EditText>(R.id.editNormallyValue).text.isNotEmpty() &&
                findViewById<NumberEditPanel>(R.id.panelRateValue).getValue().isNotEmpty() &&
                findViewById<TextView>(R.id.txtStartTimeValue).text.isNotEmpty() &&
                findViewById<TextView>(R.id.txtEndTimeValue).text.isNotEmpty()
        findViewById<Button>(R.id.btnCalculate).isEnabled = enable
    }

    /**
     * The dialog's bounds and selection are formatted as yyyy-MM-dd, while the picked date goes to
     * the presenter as yyyy.MM.dd.
     */
    override fun openDatePicker(startDate: DateTime, endDate: DateTime, selectedDate: DateTime, start: Boolean) {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val startText = format.format(startDate.toDate())
        val endText = format.format(endDate.toDate())
        val selectedText = format.format(selectedDate.toDate())
        SelectDateDialog.newInstance(startText, endText, selectedText, "选择时间")
            .apply {
                setResultListener { year, month, day ->
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.YEAR, year)
                    // The dialog's month is 1-based and Calendar's is 0-based, so March (3)
                    // becomes 2. Calendar defers resolving fields until they are read, so setting
                    // month before day does not roll over, for example when today is the 31st. The
                    // time of day from getInstance is dropped by the formatter.
                    calendar.set(Calendar.MONTH, month - 1)
                    calendar.set(Calendar.DATE, day)
                    val formatter = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                    val date = formatter.format(calendar.time)
                    if (start) {
                        presenter.onStartTimeChanged(date)
                    } else {
                        presenter.onEndTimeChanged(date)
                    }
                    // Checked after the presenter is told about the new date, so the button
                    // reflects whatever date text it has shown by then.
                    checkCalculateBtnEnable()
                }
            }
            .show(supportFragmentManager, "SELECT_DATE")
    }

    override fun showStartTime(startTime: String) {
        findViewById<TextView>(R.id.txtStartTimeValue).text = startTime
    }

    override fun showEndTime(endTime: String) {
        findViewById<TextView>(R.id.txtEndTimeValue).text = endTime
    }

    override fun showCalculateComplete(request: DelayInterestRequest, result: DelayInterestResult) {
        // Opened for a result so the reset can be handled in onActivityResult.
        startActivityForResult(DelayInterestResultActivity.getIntent(this, request, result), REQUEST_RESET)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any other result code or request code leaves the current inputs untouched.
            REQUEST_RESET -> if (resultCode == Activity.RESULT_OK) presenter.subscribe()
        }
    }

}
