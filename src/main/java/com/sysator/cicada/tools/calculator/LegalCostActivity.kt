/*
 * Screen that works out litigation fees from a case type, whether property is involved, a
 * subject-matter amount, full or half rate and an "other application". The presenter holds the
 * current LegalCostInfo and redraws the screen through showLegalCostInfo and showOther. The
 * subject-matter field's input filter, text watcher and focus listener together keep the
 * Chinese-number reading, the label height and the calculate button in step with the typed text.
 * Calculate formats the amount to two decimals and passes it to presenter.onCalculate.
 * showCalculateComplete opens the result screen, and a RESULT_OK from it, like the reset button,
 * calls presenter.subscribe() again.
 */
package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.CommonClickableSpan
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.popupwindow.SingleChoiceBottomSheet
import kotlinx.android.synthetic.main.activity_legal_cost.*
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 诉讼费
 */
class LegalCostActivity : PresenterActivity<ILegalCostPresenter>(), ILegalCostView {

    /**
     * Created on first access, which is the first touch dispatch, when the activity already
     * exists.
     */
    private val gestureDetectorHolder: GestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_legal_cost

    override fun initView() {
        iftActionLeft.setIcon(
            0,
            14,
            R.string.icon_left_allow
        )
        singleClick(iftActionLeft) {
            onBackPressed()
        }
        iftTitle.text = "诉讼费"

        singleClick(txtCaseTypeKey) {
            val caseTypeList = presenter.getCaseTypeList()
            val bottomSheet = SingleChoiceBottomSheet().apply {
                title = "案件类型"
                // Gives -1 when the current case type is not in the list.
                selectedPosition = caseTypeList.indexOfFirst {
                    it.caseType.id == presenter.getLegalCostInfo().caseType.id
                }
                setOnItemClickListener { position ->
                    presenter.onCaseTypeSelected(caseTypeList[position])
                    dismiss()
                }
            }
            bottomSheet.adapter.refresh(caseTypeList.map { it.caseType.id to it.caseType.name }, null)
            bottomSheet.show(supportFragmentManager, null)
        }
        // Tab order carries the meaning: tab 0 ("是") is selected at start, and onTabSelected maps
        // position 0 to true.
        switchAsset.addTab(switchAsset.newTab().setText("是"), true)
        switchAsset.addTab(switchAsset.newTab().setText("否"))
        switchAsset.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                presenter.onWhetherAssetChanged(tab.position == 0)
            }

        })
        singleClick(editSubjectMatterValue) {
            it.openInputMethod()
        }
        // The pattern matches up to twelve integer digits, then optionally a point and at most two
        // decimals; "12.5" matches but "1.234" does not, and an empty string or a lone "." also
        // match.
        val filters = arrayOf(RegexFilter(
            Regex("[\\d]{0,12}?(\\.[\\d]{0,2}?)?"), 15))
        // Kotlin arrays are invariant, so Array<RegexFilter> must be cast before it can be
        // assigned to filters.
        @Suppress("UNCHECKED_CAST")
        editSubjectMatterValue.filters = filters as Array<InputFilter>
        editSubjectMatterValue.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                // The input filter lets a lone "." through, but it is not yet a number, so the
                // previous Chinese reading stays and calculating is off until a digit follows.
                if (text == ".") {
                    btnCalculate.isEnabled = false
                    return
                }
                // A non-empty Chinese reading is taken as the sign of a usable amount, and it
                // drives the reading's visibility, the label height and the button together.
                val chineseNumber = ChineseNumberFormat.format(text)
                txtChineseNumber.visibility = if (chineseNumber.isNotEmpty()) View.VISIBLE else View.GONE
                txtChineseNumber.text = chineseNumber

                // The label grows from 53dp to 73dp so the extra line with the Chinese reading
                // fits.
                txtSubjectMatterKey.minHeight = WindowUtils.dip2Px(if (chineseNumber.isNotEmpty()) 73f else 53f)

                btnCalculate.isEnabled = chineseNumber.isNotEmpty()
            }
        })
        editSubjectMatterValue.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                val text = (v as EditText).editableText.toString()
                if (hasFocus) {
                    if (text.isNotEmpty()) {
                        txtChineseNumber.visibility = View.VISIBLE
                        txtSubjectMatterKey.minHeight = WindowUtils.dip2Px(73f)
                    }
                    // Focusing the field always clears the label's activated state, which a zero
                    // amount sets on blur.
                    txtSubjectMatterKey.isActivated = false
                } else {
                    // The "." check keeps BigDecimal from parsing a lone point. A zero amount such
                    // as "0.00" is cleared and the label activated. Any other amount is rewritten
                    // to two decimals, e.g. "12.5" becomes "12.50", and that setText runs the text
                    // watcher again.
                    if (text.isNotEmpty() && text != ".") {
                        val decimal = BigDecimal(text)
                        if (decimal.compareTo(BigDecimal.ZERO) == 0) {
                            editSubjectMatterValue.setText(null)
                            txtSubjectMatterKey.isActivated = true
                        } else {
                            val value = DecimalFormat("0.00").format(decimal)
                            editSubjectMatterValue.setText(value)
                        }
                    }
                    // This comes after setText, so the reading the watcher just showed is hidden
                    // again while the field has no focus.
                    txtChineseNumber.visibility = View.GONE
                    txtSubjectMatterKey.minHeight = WindowUtils.dip2Px(53f)
                }
            }
        }

        // Tab 0 means full rate, and the calculate handler reads its isSelected state as the
        // full-rate flag.
        switchCalMethod.addTab(switchCalMethod.newTab().setText("全额"), true)
        switchCalMethod.addTab(switchCalMethod.newTab().setText("半额"))

        singleClick(txtOtherKey) {
            val others = presenter.getOthers()
            val bottomSheet = SingleChoiceBottomSheet().apply {
                title = "其他申请"
                selectedPosition = others.indexOfFirst {
                    it == presenter.getLegalCostInfo().other
                }
                setOnItemClickListener { position ->
                    presenter.onOtherSelected(others[position])
                    dismiss()
                }
            }
            bottomSheet.adapter.refresh(others, null)
            bottomSheet.show(supportFragmentManager, null)
        }
        // Without LinkMovementMethod the clickable span would not receive taps.
        txtMessage.movementMethod = LinkMovementMethod.getInstance()
        val msgBuilder = SpannableStringBuilder(
            "《国务院令[第481号]》"
        ).apply {
            val clickSpan = CommonClickableSpan {
                CalculateRuleActivity.open(this@LegalCostActivity, "国务院令[第481号]", "lawsuit_fee")
            }
            // The span is set while the text is only the title, so it covers just the title; the
            // text inserted before it moves the span, and exclusive bounds keep the appended text
            // out of it.
            setSpan(clickSpan,
                0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            insert(0, "依据")
            append("计算，结果仅供参考")
            append("\n申请费计算不受半额影响")
        }
        txtMessage.text = msgBuilder

        singleClick(txtReset) {
            presenter.subscribe()
            // The button starts disabled; showLegalCostInfo enables it again if its conditions
            // hold.
            btnCalculate.isEnabled = false
        }

        singleClick(btnCalculate) {
            val amount = editSubjectMatterValue.editableText.toString().let {
                // When the field is empty or the case type's status is false, "0" is sent, which
                // formats to "0.00". "1234.5" becomes "1234.50".
                if (it.isNotEmpty() && presenter.getLegalCostInfo().caseType.status) it else "0"
            }
            val dec = BigDecimal(amount)
            val value = DecimalFormat("0.00")
            presenter.onCalculate(value.format(dec),
                switchCalMethod.getTabAt(0)?.isSelected ?: false
            )
        }

    }

    override fun createPresenter(): LegalCostPresenter = LegalCostPresenter(this, LegalCostModule())

    override fun showLegalCostInfo(legalCostInfo: LegalCostInfo, reset: Boolean) {
        txtCaseTypeValue.text = legalCostInfo.caseType.name
        val whetherOption = legalCostInfo.caseType.status
        // If this changes the tab, onTabSelected fires and reports the choice to
        // presenter.onWhetherAssetChanged.
        switchAsset.getTabAt(if (whetherOption) 0 else 1)?.select()
        // For a non-editable case type the switch is hidden and the fixed "是"/"否" text is shown
        // instead.
        setTabClickable(switchAsset, legalCostInfo.caseType.editable)
        switchAsset.isVisible = legalCostInfo.caseType.editable
        txtAssetValue.isVisible = !legalCostInfo.caseType.editable
        txtAssetValue.text = if (whetherOption) "是" else "否"
        layoutSubjectMatter.isVisible = whetherOption
        txtOtherValue.text = legalCostInfo.other.second
        // A reset returns to the full-rate tab and clears the amount.
        if (reset) {
            switchCalMethod.getTabAt(0)?.select()
            editSubjectMatterValue.setText(null)
        }

        // Enabled when a real amount is typed, or when the subject-matter section is hidden,
        // because calculate then sends "0".
        btnCalculate.isEnabled = editSubjectMatterValue.text.toString().let { it.isNotEmpty() && it != "." }
                || layoutSubjectMatter.isGone
    }

    override fun showCalculateComplete(t: LegalCostResult) {
        startActivityForResult(
            LegalCostResultActivity.getIntent(this, presenter.getLegalCostInfo(), t),
            REQUEST_RESULT
        )
    }

    override fun showOther(other: Pair<Int, String>) {
        txtOtherValue.text = other.second
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit, the event reaches the normal dispatch only when the holder
        // returns true; otherwise it is swallowed.
        return gestureDetectorHolder.dispatchMotionEvent(ev, iftActionLeft)
                && super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_RESULT
            && resultCode == Activity.RESULT_OK) {
            presenter.subscribe()
        }
    }

    /**
     * 设置 TabLayout 上的 tab 是否可点击
     */
    private fun setTabClickable(tabLayout: TabLayout, clickable: Boolean) {
        // Each tab view is a child of the TabLayout's first child. Making these views unclickable
        // blocks taps, while select() from code still works.
        val linearLayout = tabLayout.getChildAt(0) as ViewGroup
        val tabCount = linearLayout.childCount
        for (i in 0 until tabCount) {
            linearLayout.getChildAt(i)?.isClickable = clickable
        }
    }

    companion object {
        /**
         * Request code that onActivityResult checks for the result screen.
         */
        const val REQUEST_RESULT = 1

        fun open(context: Context) {
            context.startActivity(Intent(context, LegalCostActivity::class.java))
        }
    }
}
