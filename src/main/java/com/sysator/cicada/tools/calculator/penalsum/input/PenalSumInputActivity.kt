/*
 * Collects the inputs for a penalty-sum calculation (subject amount, rate type, rate or multiplier
 * value, start and settlement dates) and acts as the view half of a presenter pair. Edits reach
 * the presenter when a field loses focus, and sheet or date selections reach it right away. The
 * presenter pushes a full PenalSum back through showPenalSum, which redraws only the fields that
 * differ. The calculate button is enabled only once amount, rate value and settlement date are all
 * non-empty. Calculation opens a result screen, and an OK result from it makes the presenter
 * subscribe again.
 */
package com.sysator.cicada.tools.calculator.penalsum.input

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.widget.EditText
import com.sysator.cicada.CommonClickableSpan
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.CalculateRuleActivity
import com.sysator.cicada.tools.calculator.penalsum.PenalSum
import com.sysator.cicada.tools.calculator.penalsum.PenalSumResult
import com.sysator.cicada.tools.calculator.penalsum.Rate
import com.sysator.cicada.tools.calculator.penalsum.output.PenalSumResultActivity
import com.sysator.cicada.view.panels.NumberEditPanel
import kotlinx.android.synthetic.main.activity_penalsum_input.*
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

class PenalSumInputActivity : PresenterActivity<IPenalSumInputPresenter>(), IPenalSumInputView {

    companion object {
        /**
         * Starts the screen with a bare intent and no extras, so all initial values come from the
         * presenter.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, PenalSumInputActivity::class.java))
        }
    }

    /** 布局layout */
    private val contentViewLayoutId: Int = R.layout.activity_penalsum_input

    override fun getContentViewLayoutId(): Int {
        return contentViewLayoutId
    }

    override fun initView() {
        iftActionLeft.setIcon(0, 14, R.string.icon_left_allow)
        iftActionLeft.singleClick {
            onBackPressed()
        }

        iftTitle.text = "违约金"

        // 标的金额
        panelSubject.setKeyText("标的金额（元）")
        // The presenter learns the amount only when focus leaves the field. Each keystroke just
        // re-evaluates whether calculation is allowed.
        panelSubject.setPanelListener(object : NumberEditPanel.HintEmptyOnZeroListener() {
            override fun onFocusChange(panel: NumberEditPanel, editValue: EditText, hasFocus: Boolean): Boolean {
                val handled = super.onFocusChange(panel, editValue, hasFocus)

                if (!hasFocus) {
                    // 输入金额设置
                    presenter.onSubjectSetting(panelSubject.getValue())
                }

                return handled
            }

            override fun afterValueChanged(editValue: EditText, sValue: Editable): Boolean {
                val handled = super.afterValueChanged(editValue, sValue)

                setBtnCalculateEnable()

                return handled
            }
        })

        // 利率类型
        panelRateType.setKey("利率类型")
        // Builds the sheet from PenalSum.getRateTypes(), pairing each Rate object with its display
        // name. The returned lambda is what the sheet calls on selection.
        panelRateType.setOnOpenSheet { list, currentIndex ->
            val rateTypes = PenalSum.getRateTypes()
            list.apply {
                clear()

                addAll(rateTypes.map {
                    Pair<Any, String>(it, it.typeName)
                })
            }

            // If presenter.rateType is not in the list, indexOf yields -1.
            currentIndex[0] = rateTypes.indexOf(presenter.rateType)

            // 点击选择监听
            return@setOnOpenSheet { sheetValueInterface ->
                presenter.onRateTypeSelected(sheetValueInterface as Rate)
            }
        }

        // 利率值编辑
        panelRateValue.setPanelListener(object : NumberEditPanel.HintEmptyOnZeroWithoutChineseListener() {
            // Same pattern as the amount panel: the value goes to the presenter on blur, and the
            // button state is refreshed on every change.
            override fun onFocusChange(panel: NumberEditPanel, editValue: EditText, hasFocus: Boolean): Boolean {
                val handled = super.onFocusChange(panel, editValue, hasFocus)

                if (!hasFocus) {
                    presenter.onRateValueSetting(panelRateValue.getValue())
                }

                return handled
            }

            override fun afterValueChanged(editValue: EditText, sValue: Editable): Boolean {
                val handled = super.afterValueChanged(editValue, sValue)

                setBtnCalculateEnable()

                return handled
            }
        })

        // 起算时间
        panelStartTime.setKey("起算日")
        panelStartTime.setOpenTimePicker {
            return@setOpenTimePicker { dateTime ->
                presenter.onStartTimeSelected(dateTime)
            }
        }

        // 结束时间
        panelEndTime.setKey("结算日")
        panelEndTime.setHint("请选择日期")
        // Picking a settlement date is the only date action that can enable calculation, since the
        // settlement date is one of the three required fields.
        panelEndTime.setOpenTimePicker {
            return@setOpenTimePicker { dateTime ->
                presenter.onEndTimeSelected(dateTime)
                setBtnCalculateEnable()
            }
        }

        // 关于文字，<<规则>>链接
        txtMessage.apply {
            // The span covers only the nine-character title, 0..9. SPAN_EXCLUSIVE_EXCLUSIVE keeps
            // the inserted prefix and the appended suffix outside the link, so after inserting two
            // characters the span sits at 2..11.
            val str = SpannableStringBuilder("《违约金计算规则》")
            str.setSpan(CommonClickableSpan {
                CalculateRuleActivity.open(
                    context = this@PenalSumInputActivity,
                    title = "违约金计算规则",
                    calculator = "penal_sum"
                )
            }, 0, str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            str.insert(0, "依据")
            str.append("，结果仅供参考")

            text = str
        }
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        txtMessage.movementMethod = LinkMovementMethod.getInstance()

        // 重置
        txtReset.singleClick {
            // Reset is done by re-running the presenter's subscribe, the same call used after a
            // successful result screen.
            presenter.subscribe()
        }

        // 计算
        btnCalculate.singleClick {
            presenter.onCalculate()
        }
    }

    /** 计算按钮是否可用 */
    private fun setBtnCalculateEnable() {
        // 标的金额
        val hasSubject = panelSubject.getValue().isNotEmpty()
        // 利率
        val hasRateValue = panelRateValue.getValue().isNotEmpty()
        // 结算日
        val hasEndTime = panelEndTime.getValue().isNotEmpty()

        // An empty string in any of the three fields disables calculation. Zero is not checked
        // here.
        btnCalculate.isEnabled = hasSubject && hasRateValue && hasEndTime
    }

    override fun createPresenter(): IPenalSumInputPresenter {
        return PenalSumInputPresenter(
                view = this,
                module = PenalSumInputModule()
        )
    }

    /**
     * Each field is written only when its shown text differs from the model, which avoids needless
     * setValue calls on the panels.
     */
    override fun showPenalSum(penalSum: PenalSum) {
        val subject = penalSum.amount
        if (subject != panelSubject.getValue()) {
            panelSubject.setValue(subject)
        }

        val rateType = penalSum.rateType.typeName
        // The key text, hint and input filter are reconfigured only when the displayed rate type
        // name changes, before the value is written into the panel.
        val rateTypeChanged = rateType != panelRateType.getValue()

        // DEFAULT_BANK、LPR时使用约定倍数
        val useMultiper = penalSum.rateType == PenalSum.DEFAULT_BANK || penalSum.rateType == PenalSum.DEFAULT_LPR

        // 仅在切换时，设置利率名称
        if (rateTypeChanged) {
            if (useMultiper) {
                // 显示“约定倍数”
                panelRateValue.setKeyText("约定倍数")
                panelRateValue.setHint("请输入约定倍数")
                // Accepts up to five integer digits with an optional fraction of up to six digits,
                // for example 12345.123456.
                val reg = """[\d]{0,5}?(\.[\d]{0,6}?)?""".toRegex()
                panelRateValue.setFilter(
                    RegexFilter(reg, 12)
                )
            } else {
                // 其他，显示约定利率，编辑框可输100
                panelRateValue.setKeyText("约定利率（%）")
                panelRateValue.setHint("请输入约定利率")
                // Accepts exactly 100 (optionally followed by a dot and up to six zeros) or up to
                // two integer digits with an optional six-digit fraction. This caps the rate at
                // 100, so 99.5 passes and 100.5 does not.
                val reg = """(100(\.[0]{0,6}?)?)|([\d]{0,2}?(\.[\d]{0,6}?)?)""".toRegex()
                panelRateValue.setFilter(
                    RegexFilter(reg, 10)
                )
            }
        }
        // 设置约定倍数、利率
        if (useMultiper) {
            // Multiplier-based types show penalSum.multiper in the value panel. All other types
            // show penalSum.rate.
            val multiper = penalSum.multiper
            if (multiper != panelRateValue.getValue()) {
                panelRateValue.setValue(multiper)
            }
        } else {
            val rateValue = penalSum.rate
            if (rateValue != panelRateValue.getValue()) {
                panelRateValue.setValue(rateValue)
            }
        }

        // LPR时起算日不早于2013.10.28
        if (penalSum.rateType == PenalSum.DEFAULT_LPR) {
            // The clamp date is built from now(), so it keeps the current time of day. The model's
            // startTime is overwritten in place before being displayed.
            if (penalSum.startTime < DateTime.now().withYear(2013).withMonthOfYear(10).withDayOfMonth(28)) {
                penalSum.startTime = DateTime.now().withYear(2013).withMonthOfYear(10).withDayOfMonth(28)
            }
        }

        // 起算、结算时间可选范围
        val maxHistoryTime = DateTime.now().plusYears(100)
        // The branches differ only in the earliest selectable start date. In both, the settlement
        // picker cannot go before the current start date, and both pickers end 100 years from now.
        if (useMultiper) {
            panelStartTime.startTime = DateTime.parse("1991.4.21", DateTimeFormat.forPattern("yyyy.MM.dd"))
            panelStartTime.endTime = maxHistoryTime
            panelEndTime.startTime = penalSum.startTime
            panelEndTime.endTime = maxHistoryTime
        } else {
            panelStartTime.startTime = DateTime.parse("1970.01.01", DateTimeFormat.forPattern("yyyy.MM.dd"))
            panelStartTime.endTime = maxHistoryTime
            panelEndTime.startTime = penalSum.startTime
            panelEndTime.endTime = maxHistoryTime
        }
        // 设置起算日
        val startTimeStr = penalSum.startTime.toString("yyyy.MM.dd")
        if (panelStartTime.getValue() != startTimeStr) {
            panelStartTime.setValue(startTimeStr)
        }
        // endTime为空时清空结算日
        val endTimeStr = penalSum.endTime?.toString("yyyy.MM.dd")
        if (panelEndTime.getValue() != endTimeStr) {
            panelEndTime.setValue(endTimeStr ?: "")
        }
    }

    override fun openPenalSumResultActivity(request: PenalSum, result: PenalSumResult) {
        // Request code 1 is not checked in onActivityResult, so any OK result triggers a refresh.
        startActivityForResult(PenalSumResultActivity.getIntent(this, request, result), 1)
    }

    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // When the holder reports false, the event is consumed here and never reaches the normal
        // view dispatch.
        if (!gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft)) {
            return false
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK reloads the presenter. Cancelled returns leave the current inputs as they
        // are.
        if (resultCode == Activity.RESULT_OK) {
            presenter.subscribe()
        }
    }

}
