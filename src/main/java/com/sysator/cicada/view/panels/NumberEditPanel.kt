/*
 * Shows a labelled numeric input and, while it is focused, the typed amount as a Chinese-number
 * string underneath. One DefaultListener watches both text and focus. A text change goes through
 * panelListener, then formatWrapper, then ChineseNumberFormat. A focus change first normalises the
 * text with setValue, then asks panelListener. Each PanelListener callback can return true to stop
 * the panel's own handling, and the nested listener classes use this to hide or flag zero values.
 */
package com.sysator.cicada.view.panels

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysator.cicada.R
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.project.more.RegexFilter
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ChineseNumberFormat
import com.sysator.cicada.utils.WindowUtils
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * 表格输入框，包含key、输入框；可以设置对输入框的筛选器filter；
 * 显示输入值的中文金额
 */
class NumberEditPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // <属性key>
    private lateinit var txtKey: TextView
    // <属性value>
    private lateinit var editValue: EditText
    // <属性中文金额>
    private lateinit var txtChineseNumber: TextView

    /**
     * Pattern used by setValue. A format passed to setValue replaces it, so later reformatting on
     * focus change uses that format too. With this default, "12.500" becomes "12.5" and
     * "1.23456789" rounds to "1.234568".
     */
    private var decimalFormat = "0.######"

    private val listener by lazy { DefaultListener() }

    init {
        View.inflate(context,R.layout.view_number_format_edittext,this).apply {
            txtKey = findViewById(R.id.txtKey)
            editValue = findViewById(R.id.editValue)
            txtChineseNumber = findViewById(R.id.txtChineseNumber)
            // A fresh DefaultListener handles clicks. It has no fields, so it routes exactly like
            // the shared one: onValueClicked first, then the input method unless that call returns
            // true.
            singleClick(editValue) { DefaultListener().onClick(it) }

            // 添加过滤器：12位整数+6位小数
            editValue.apply {
                // The pattern also matches an empty string and a lone ".", which is why
                // afterTextChanged skips ".".
                setFilter(RegexFilter(Regex("[\\d]{0,12}?(\\.[\\d]{0,6}?)?"), 19))
                addTextChangedListener(listener)
                onFocusChangeListener = listener
            }
        }
    }



    /** <代理对象> */
    @JvmField var panelListener: PanelListener? = null
    fun setPanelListener(l: PanelListener?) { panelListener = l }

    // region < exposed variable and function >

    /** <设置key> */
    fun setKeyText(text: CharSequence?) {
        txtKey.text = text
    }

    /** <获取key> */
    fun getKey(): String {
        return txtKey.text.toString()
    }

    /** <设置hint> */
    fun setHint(hint: CharSequence?) {
        editValue.hint = hint
    }

    /** <设置value输入模式> */
    fun setInputType(inputType: Int) {
        editValue.inputType = inputType
    }

    /** <获取输入的value> */
    fun getValue(): String {
        return editValue.text.toString()
    }

    /** <设置输入的value> */
    @JvmOverloads
    fun setValue(text: String?, format: String = decimalFormat) {
        if (format != decimalFormat) {
            decimalFormat = format
        }
        // Uses root-locale symbols so the separator stays "." on any device, matching the filter.
        // Null or non-numeric text gives null, and that clears the field.
        val str = text?.toBigDecimalOrNull()?.let { DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(it) }
        // Writes only on change, because setText fires afterTextChanged and every focus change
        // calls this method.
        if (str != getValue()) {
            editValue.setText(str)
        }
    }

    /** <设置错误状态，仅对key的activated属性有效，需要在layout文件中添加对不同activated状态的处理> */
    fun setError(error: Boolean) {
        if (txtKey.isActivated != error) {
            txtKey.isActivated = error
        }
    }

    /** <设置过滤器> */
    fun setFilter(vararg filter: InputFilter) {
        // Replaces the whole filter array, including the digit pattern set in init.
        editValue.filters = filter
    }
    // endregion

    // region < click listener >
    var formatWrapper: FormatWrapper = DefaultFormatWrapper()

    /** <格式包装器> */
    interface FormatWrapper {

        // Receives the raw field text and returns what goes to ChineseNumberFormat. The result
        // affects only the Chinese amount, never the field text.
        fun wrap(text: String):String
    }

    /** <默认格式包装器，原样返回> */
    class DefaultFormatWrapper: FormatWrapper {

        override fun wrap(text: String): String = text
    }
    private inner class DefaultListener: View.OnFocusChangeListener, TextWatcher, View.OnClickListener {

        override fun afterTextChanged(s: Editable) {
            val intercept = panelListener?.afterValueChanged(editValue, s) ?: false
            if (intercept) return // <拦截>
            val text = s.toString()
            // A lone "." passes the filter but is not a number, so the previous Chinese amount
            // stays.
            if (text == ".") return

            // <自定义拓展>
            val numText = formatWrapper.wrap(text)
            val chineseNumber = ChineseNumberFormat.format(numText)
            // Text set while the field is unfocused therefore keeps the Chinese row hidden.
            val visible = chineseNumber.isNotEmpty() && editValue.isFocused
            txtChineseNumber.visibility = if (visible) View.VISIBLE else View.GONE
            txtChineseNumber.text = chineseNumber
            txtKey.minHeight = WindowUtils.dip2Px(if (visible) 73f else 53f)
        }

        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val value = (v as EditText).text.toString()
            // Normalises on both gaining and losing focus, so "007.10" becomes "7.1". The variable
            // value still holds the text from before formatting.
            setValue(value)

            val intercept = panelListener?.onFocusChange(this@NumberEditPanel, v, hasFocus) ?: false
            if (intercept) return // <拦截>

            // This decision uses the unformatted text being non-empty, not the Chinese amount. It
            // overrides whatever afterTextChanged set during setValue.
            if (hasFocus && value.isNotEmpty()) {
                txtChineseNumber.visibility = View.VISIBLE
                txtKey.minHeight = WindowUtils.dip2Px(73f)
            } else {
                txtChineseNumber.visibility = View.GONE
                txtKey.minHeight = WindowUtils.dip2Px(53f)
            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        override fun onClick(v: View) {
            if (v == editValue) {
                val intercept = panelListener?.onValueClicked(editValue) ?: false
                if (intercept) return // <拦截>
                openInputMethod(v)
            }
        }
    }
    // endregion

    /**
     *  <代理对象>
     */
    interface PanelListener {

        /**
         * Returning true from any callback skips the panel's own step that follows it: the Chinese
         * amount update, the row and height toggle on focus change, or opening the input method.
         */
        fun afterValueChanged(editValue: EditText, s: Editable): Boolean

        fun onValueClicked(value: EditText): Boolean

        fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean
    }
    /**
     * Returns false everywhere, so a subclass overrides only what it needs and keeps the default
     * handling.
     */
    open class PanelListenerAdapter: PanelListener {
        override fun afterValueChanged(editValue: EditText, s: Editable): Boolean = false

        override fun onValueClicked(value: EditText): Boolean = false

        override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean = false
    }

    open class HintZeroOnEmptyListener: PanelListenerAdapter() {
        /**
         * Captured by either method before it first sets the "0" hint, so the original hint is
         * never lost.
         */
        private lateinit var oldHint: CharSequence
        override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
            // Matches only the exact text "0". On blur, setValue first turns "0.00" into "0", and
            // the resulting setText arrives here while the field is unfocused. The zero is cleared
            // and shown as the hint instead.
            if (!editValue.isFocused && s.toString() == "0") {
                editValue.setText(null)
                if (!::oldHint.isInitialized) oldHint = editValue.hint ?: ""
                editValue.setHint("0")
            }
            return super.afterValueChanged(editValue, s)
        }

        override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
            if (!::oldHint.isInitialized) oldHint = value.hint ?: ""
            // The "0" hint is set on every blur, but it shows only once the text is empty.
            if (hasFocus) {
                value.setHint(oldHint)
            } else {
                value.setHint("0")
            }
            return super.onFocusChange(panel, value, hasFocus)
        }
    }

    /** <失去焦点时零值清空并标记错误> */
    open class HintEmptyOnZeroListener: PanelListenerAdapter() {
        override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
            // Gaining focus gives null, which clears the error. On blur, compareTo treats "0",
            // "0.0" and "0.000" alike. Empty or non-numeric text does not count as zero.
            val number = if (hasFocus) null else value.text.toString().toBigDecimalOrNull()
            val isEmpty = number?.compareTo(BigDecimal.ZERO) == 0
            panel.setError(isEmpty)
            if (isEmpty) {
                value.setText(null)
            }
            return false
        }
    }

    /** <失去焦点时零值清空并标记错误，不显示中文金额> */
    open class HintEmptyOnZeroWithoutChineseListener: PanelListenerAdapter() {
        /**
         * Always intercepts, so the Chinese amount text is never updated.
         */
        override fun afterValueChanged(editValue: EditText, s: Editable): Boolean = true
        override fun onFocusChange(panel: NumberEditPanel, value: EditText, hasFocus: Boolean): Boolean {
            val number = if (hasFocus) null else value.text.toString().toBigDecimalOrNull()
            val isEmpty = number?.compareTo(BigDecimal.ZERO) == 0
            panel.setError(isEmpty)
            if (isEmpty) value.setText(null)
            // Intercepting here also leaves the row visibility and key height untouched.
            return true
        }
    }

}
