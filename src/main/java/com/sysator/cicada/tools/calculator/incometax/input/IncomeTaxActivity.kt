/*
 * Collects the inputs for an income-tax calculation (income type, calculation method, an income
 * amount and two deduction amounts) and passes each edit to the presenter. The presenter sends
 * back an IncomeTax snapshot through showIncomeTax, which redraws the form. Amount fields report
 * their text to the presenter on focus changes rather than on every keystroke. The calculate
 * button calls presenter.onCalculate, and openResultActivity launches the result screen. That
 * screen's outcome returns through onActivityResult to presenter.onResult. The calculate button
 * stays enabled only while the income field has a value.
 */
package com.sysator.cicada.tools.calculator.incometax.input

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.singleClick
import com.sysator.cicada.tools.calculator.incometax.IncomeTax
import com.sysator.cicada.tools.calculator.incometax.IncomeTaxResult
import com.sysator.cicada.tools.calculator.incometax.IncomeType
import com.sysator.cicada.tools.calculator.incometax.output.IncomeTaxResultActivity
import com.sysator.cicada.view.panels.NumberEditPanel
import kotlinx.android.synthetic.main.activity_income_tax.*

/**
 * Description: [交互]收入所得税输入页,包含[计算方式][最终收入][各种费用(范围及说明随收入类型变化)]四种输入
 */
class IncomeTaxActivity : PresenterActivity<IIncomeTaxPresenter>(), IIncomeTaxView {


    /******************************IntentOpen Start******************************/

    companion object {
        /**
         * Starts this screen with a bare Intent that carries no extras, so all initial state must
         * come from the presenter.
         */
        fun open(context: Context) {
            val intent = Intent(context, IncomeTaxActivity::class.java)
            context.startActivity(intent)
        }
    }

    /******************************IntentOpen End******************************/

    private val gestureDetectorHolder: GestureDetectorHolder by lazy { GestureDetectorHolder(this) }

    /******************************View Start******************************/

    private val contentViewLayoutId = R.layout.activity_income_tax
    override fun getContentViewLayoutId() = contentViewLayoutId
    override fun initView() {
        // 标题栏
        iftActionLeft.run {
            setIcon(0, 14, R.string.icon_left_allow)
            // The back arrow goes through onBackPressed, so it behaves the same as the system back
            // key.
            singleClick { onBackPressed() }
        }
        iftTitle.run {
            text = "个人所得税"
        }
        panelIncomeType.run {
            setKey("收入类型")
            // Each time the sheet opens, the list is refilled with (IncomeType, name) pairs from
            // the presenter. The current type's index goes into position[0], which is -1 if
            // indexOf finds no match. The lambda's last expression is itself a lambda, which is
            // returned as the selection handler. The semicolon before it is needed; without it
            // Kotlin would parse the braces as a trailing lambda passed to indexOf.
            onOpenSheet = { data, position ->
                val incomeTypes = presenter.getIncomeTypes()
                data.clear()
                data.addAll(incomeTypes.map { Pair(it, it.name) })
                position[0] = incomeTypes.indexOf(presenter.getIncomeType());
                { presenter.onIncomeTypeSelected(it as IncomeType) }
            }
        }
        panelCalMethod.run {
            setKey("计算方式")
            // The keys 0 and 1 are the values handed to onCalMethodSelected; showIncomeTax treats
            // any calMethod other than 0 as the reverse (after-tax) mode.
            titles = arrayOf(0 to "正算税后", 1 to "反推税前")
            setOnTabSelected { presenter.onCalMethodSelected(it as Int) }
        }

        editIncome.run {
            setKeyText("税前收入（元）")
            setPanelListener(object : NumberEditPanel.HintEmptyOnZeroListener() {
                override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
                    // The base listener runs first, then the button state is refreshed on every
                    // text change.
                    val r = super.afterValueChanged(editValue, s)
                    setBtnCalculateEnable()
                    return r
                }

                override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
                    val r = super.onFocusChange(panel, value, hasFocus)
                    // Income reaches the presenter only when the field loses focus, so typing
                    // alone changes nothing but the button state.
                    if (!hasFocus) {
                        presenter.onIncomeSetting(value.text.toString())
                    }
                    return r
                }
            })
        }
        editSocialSecurity.run {
            setKeyText("各项社会保障费（元）")
            setPanelListener(object : NumberEditPanel.HintZeroOnEmptyListener() {
                // Unlike the income field, this reports its text to the presenter on both gaining
                // and losing focus.
                override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
                    val r = super.onFocusChange(panel, value, hasFocus)
                    presenter.onEditSocialSecuritySetting(value.text.toString())
                    return r
                }
            })
        }
        editFreeAmount.run {
            setKeyText("专项附加扣除（元）")
            setPanelListener(object : NumberEditPanel.HintZeroOnEmptyListener() {
                override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
                    val r = super.onFocusChange(panel, value, hasFocus)
                    presenter.onFreeAmountSetting(value.text.toString())
                    return r
                }
            })
        }
        // Reset does not clear any field here; it relies entirely on presenter.subscribe.
        txtReset.singleClick {
            presenter.subscribe()
        }

        btnCalculate.singleClick {
            presenter.onCalculate()
        }

        // Sets the initial state once, because the text-change hook only fires after an edit.
        setBtnCalculateEnable()

    }

    private fun setBtnCalculateEnable() {
        btnCalculate.isEnabled = !editIncome.getValue().isEmpty()
    }
    /******************************View End******************************/

    /******************************Presenter Start******************************/

    override fun createPresenter(): IIncomeTaxPresenter = IncomeTaxPresenter(this, IncomeTaxModule())

    // The displayed type name is compared with the snapshot to decide whether the type changed.
    // Labels and the rules message are rewritten only on a type change. Values are compared on
    // every call and written only when they differ, so unchanged fields are not reset.
    override fun showIncomeTax(incomeTax: IncomeTax) {

        // 可能进行改变
        val changed = panelIncomeType.getValue() != incomeTax.incomeType.name

        // 收入类型
        if (changed) panelIncomeType.setValue(incomeTax.incomeType.name)

        // 计算方式
        val isComprehensive = incomeTax.incomeType == IncomeTax.TYPE_1
        panelCalMethod.run {
            // The calculation method applies only to TYPE_1. For any other type the tabs are
            // hidden and select is skipped, so whatever tab was last shown stays selected.
            visibility = if (isComprehensive) View.VISIBLE else View.GONE
            if (isComprehensive) select(incomeTax.calMethod)
        }

        // 收入
        val income = if (isComprehensive && incomeTax.calMethod != 0) "税后收入（元）" else "税前收入（元）"
        // Example: TYPE_1 with calMethod 1 labels the field "税后收入（元）". Any other type shows
        // "税前收入（元）" even when calMethod is 1.
        if (income != editIncome.getKey()) editIncome.setKeyText(income)
        if (editIncome.getValue() != incomeTax.amount) editIncome.setValue(incomeTax.amount)

        // 各项扣除
        when {
            // The two deduction panels are reused per type. TYPE_1 shows social security plus
            // special deductions; TYPE_5 shows only cost and loss; TYPE_8 shows original value
            // plus reasonable fee. All other types hide both panels.
            incomeTax.incomeType == IncomeTax.TYPE_1 -> editSocialSecurity.run {// 综合所得
                visibility = View.VISIBLE
                if (changed && editSocialSecurity.getKey() != "各项社会保障费（元）") editSocialSecurity.setKeyText("各项社会保障费（元）")
                if (editSocialSecurity.getValue() != incomeTax.socialSecurity) editSocialSecurity.setValue(incomeTax.socialSecurity)
                editFreeAmount.run {
                    visibility = View.VISIBLE
                    if (changed && editFreeAmount.getKey() != "专项附加扣除费（元）") editFreeAmount.setKeyText("专项附加扣除费（元）")
                    if (editFreeAmount.getValue() != incomeTax.freeAmount) editFreeAmount.setValue(incomeTax.freeAmount)
                }
            }
            incomeTax.incomeType == IncomeTax.TYPE_5 -> editSocialSecurity.run {//经营所得
                visibility = View.VISIBLE
                if (changed && editSocialSecurity.getKey() != "成本、费用及损失（元）") editSocialSecurity.setKeyText("成本、费用及损失（元）")
                if (editSocialSecurity.getValue() != incomeTax.costingLoss) editSocialSecurity.setValue(incomeTax.costingLoss)
                // TYPE_5 needs only one deduction, so the second panel is hidden, but its stored
                // text is left untouched.
                editFreeAmount.visibility = View.GONE
            }
            incomeTax.incomeType == IncomeTax.TYPE_8 -> editSocialSecurity.run {// 财产转让所得
                visibility = View.VISIBLE
                if (changed && editSocialSecurity.getKey() != "财产原值（元）") editSocialSecurity.setKeyText("财产原值（元）")
                if (editSocialSecurity.getValue() != incomeTax.originalAmount) editSocialSecurity.setValue(incomeTax.originalAmount)
                editFreeAmount.run {
                    if (changed && editFreeAmount.getKey() != "合理费用（元）") editFreeAmount.setKeyText("合理费用（元）")
                    visibility = View.VISIBLE
                    if (editFreeAmount.getValue() != incomeTax.reasonableFee) editFreeAmount.setValue(incomeTax.reasonableFee)
                }
            }
            else -> {
                editSocialSecurity.visibility = View.GONE
                editFreeAmount.visibility = View.GONE
            }
        }
        // 规则说明
        if (changed) txtMessage.run {
            // Inserting "依据" at index 0 and then appending yields "依据《个税计算规则》，结果仅供参考". TYPE_1 also
            // gets a second line about the threshold.
            val builder = SpannableStringBuilder("《个税计算规则》")
            builder.insert(0, "依据")
            builder.append("，结果仅供参考")
            if (isComprehensive) builder.append("\n2018年10月1日后,个税起征点正式提至5000元")
            text = builder
        }
    }

    override fun openResultActivity(incomeTax: IncomeTax, incomeTaxResult: IncomeTaxResult) {
        // Request code 1 is passed along unchanged to presenter.onResult when the result screen
        // returns.
        startActivityForResult(IncomeTaxResultActivity.getIntent(this, incomeTax, incomeTaxResult), 1)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit &&, when the gesture holder returns false, super is never
        // called. The touch then never reaches the views, and false is returned.
        return gestureDetectorHolder.dispatchMotionEvent(ev) && super.dispatchTouchEvent(ev)
    }

    /******************************Presenter End******************************/

    /******************************Result Start******************************/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class handles the result first, then the presenter receives the raw request
        // code, result code and data.
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onResult(requestCode, resultCode, data)
    }

    /******************************Result End******************************/
}
