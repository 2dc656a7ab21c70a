/*
 * A ConstraintLayout panel that pairs a label with a numeric EditText and a second TextView
 * showing the ChineseNumberFormat rendering of the typed text. One internal DefaultListener
 * handles text changes and focus changes, and a click handler reacts to taps. Each of these first
 * asks the optional PanelListener, and a true return skips the panel's own handling. setValue
 * normalises text through a DecimalFormat pattern with Locale.ROOT symbols, and every focus change
 * re-runs it on the current text. The nested listener classes supply hint and error behaviour for
 * zero values.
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

class NumberEditMorePanel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var txtKey: TextView
    private var editValue: EditText
    private var txtChineseNumber: TextView
    private val listener by lazy { DefaultListener() }

    /**
     * Pattern remembered by the two-argument setValue; the default keeps up to six decimals and
     * drops trailing zeros, so "12.500" becomes "12.5".
     */
    private var decimalFormat = "0.######"
    var formatWrapper: FormatWrapper = DefaultFormatWrapper()
    var panelListener: PanelListener? = null

    fun setKeyText(text: CharSequence?) {
        txtKey.text = text
    }

    val key
        get() = txtKey.text.toString()

    fun setHint(hint: CharSequence?) {
        editValue.hint = hint
    }

    val value
        get() = editValue.text.toString()

    fun setValue(text: String?) {
        setValue(text, decimalFormat)
    }

    /**
     * Text that is null or not a BigDecimal (e.g. "abc") gives a null newText, which clears the
     * field. "1e3" parses and is written as "1000". The comparison skips identical text so the
     * TextWatcher is not fired again.
     */
    fun setValue(text: String?, format: String) {
        if (decimalFormat != format) {
            decimalFormat = format
        }

        val newText = text?.toBigDecimalOrNull()?.let {
            DecimalFormat(format, DecimalFormatSymbols.getInstance(Locale.ROOT)).format(it)
        }
        if (newText != value) {
            editValue.setText(newText);
        }
    }

    /**
     * The label's activated state is the error flag; the early return avoids redundant state
     * changes.
     */
    fun setError(error: Boolean) {
        if (txtKey.isActivated == error) return
        txtKey.isActivated = error
    }

    /**
     * Replaces every filter, including the digit-limit RegexFilter installed in init.
     */
    fun setFilter(vararg filter: InputFilter) {
        editValue.filters = filter
    }

    /**
     * Each callback returns true to consume the event, which suppresses the panel's default
     * handling of it.
     */
    interface PanelListener {
        fun afterValueChanged(editValue: EditText, s: Editable): Boolean
        fun onFocusChange(panel: NumberEditMorePanel, value: EditText, hasFocus: Boolean): Boolean
        fun onValueClicked(value: EditText): Boolean
    }

    open class PanelListenerAdapter : PanelListener {
        override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
            return false
        }

        override fun onFocusChange(panel: NumberEditMorePanel, value: EditText, hasFocus: Boolean): Boolean {
            return false
        }

        override fun onValueClicked(value: EditText): Boolean {
            return false
        }
    }

    /**
     * While unfocused, a value of exactly "0" is cleared and shown as a "0" hint instead. The hint
     * is saved on first use and restored on focus. Clearing the text re-enters afterValueChanged
     * with empty text, which does not match. Returns false, so default handling continues.
     */
    open class HintZeroOnEmptyListener : PanelListenerAdapter() {

        private var oldHint: CharSequence? = null
        override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
            if (!editValue.isFocused && s.toString() == "0") {
                editValue.text = null
                if (oldHint == null) {
                    oldHint = editValue.hint ?: ""
                }
                editValue.hint = "0"
            }
            return super.afterValueChanged(editValue, s)
        }

        override fun onFocusChange(panel: NumberEditMorePanel, value: EditText, hasFocus: Boolean): Boolean {
            if (oldHint == null) {
                oldHint = value.hint ?: ""
            }

            if (hasFocus) {
                value.hint = oldHint
            } else {
                value.hint = "0"
            }
            return super.onFocusChange(panel, value, hasFocus)
        }
    }

    /**
     * On losing focus, any numeric zero such as "0.00" sets the error flag and clears the text.
     * compareTo is used because BigDecimal equals also compares scale. Gaining focus gives a null
     * num, which clears the error. Returning false lets the default visibility code run.
     */
    open class HintEmptyOnZeroListener : PanelListenerAdapter() {
        override fun onFocusChange(panel: NumberEditMorePanel, value: EditText, hasFocus: Boolean): Boolean {
            val num = if (!hasFocus) value.text.toString().toBigDecimalOrNull() else null
            val error = num?.let { it.compareTo(BigDecimal.ZERO) == 0 } ?: false
            panel.setError(error);
            if (error) {
                value.text = null
            }
            return false
        }
    }

    /**
     * Same zero check, but both callbacks return true, so the default code never updates or shows
     * the Chinese-number line.
     */
    open class HintEmptyOnZeroWithoutChineseListener : PanelListenerAdapter() {
        override fun onFocusChange(panel: NumberEditMorePanel, value: EditText, hasFocus: Boolean): Boolean {
            val num = if (!hasFocus) value.text.toString().toBigDecimalOrNull() else null
            val error = num?.let { it.compareTo(BigDecimal.ZERO) == 0 } ?: false
            panel.setError(error);
            if (error) {
                value.text = null
            }
            return true
        }

        override fun afterValueChanged(editValue: EditText, s: Editable): Boolean {
            return true
        }
    }

    private inner class DefaultListener :
        TextWatcher, View.OnFocusChangeListener, View.OnClickListener {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        /**
         * A lone "." is skipped because it is not yet a number. The line is visible only with a
         * non-empty result while focused, and the label grows from 53 dp to 73 dp to make room.
         */
        override fun afterTextChanged(s: Editable) {
            val result = panelListener?.afterValueChanged(editValue, s) ?: false
            if (result) return

            val text = s.toString()
            if (text != ".") {
                val ret = ChineseNumberFormat.format(formatWrapper.wrap(text))
                val visible = ret.isNotEmpty() && editValue.isFocused
                txtChineseNumber.visibility = if (visible) View.VISIBLE else View.GONE
                txtChineseNumber.text = ret

                txtKey.minHeight = WindowUtils.dip2Px(
                    if (visible) 73f else 53f
                )
            }
        }

        /**
         * setValue normalises first, e.g. "007.50" becomes "7.5" with the default pattern.
         * Visibility below still uses the raw pre-normalised text s.
         */
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            val editText = v as EditText
            val s: String = editText.editableText.toString()
            setValue(s);

            val result = panelListener?.onFocusChange(this@NumberEditMorePanel, editText, hasFocus) ?: false
            if (result) return

            if (hasFocus && s.isNotEmpty()) {
                txtChineseNumber.visibility = View.VISIBLE
                txtKey.minHeight = WindowUtils.dip2Px(73f)
            } else {
                txtChineseNumber.visibility = View.GONE
                txtKey.minHeight = WindowUtils.dip2Px(53f)
            }
        }

        /**
         * Opens the soft keyboard unless the PanelListener consumes the click.
         */
        override fun onClick(view: View) {
            if (view == editValue) {
                val result = panelListener?.onValueClicked(editValue) ?:false
                if (result) return

                view.openInputMethod()
            }
        }
    }

    interface FormatWrapper {
        fun wrap(text: String): String
    }

    /**
     * Passes text through unchanged, so ChineseNumberFormat sees the raw input.
     */
    class DefaultFormatWrapper : FormatWrapper {
        override fun wrap(text: String) = text
    }

    init {
        val root = inflate(context, R.layout.view_number_format_edittext, this)

        txtKey = root.findViewById(R.id.txtKey)
        editValue = root.findViewById(R.id.editValue)
        txtChineseNumber = root.findViewById(R.id.txtChineseNumber)

        // A fresh DefaultListener instance is used here; it reads the same panel fields as the
        // lazy one.
        editValue.singleClick { DefaultListener().onClick(it) }

        // At most 12 integer digits and 2 decimal places
        editValue.filters = arrayOf(
            RegexFilter("[\\d]{0,12}?(\\.[\\d]{0,2}?)?".toRegex(), 15)
        )

        // The same lazy instance serves as both text watcher and focus listener.
        editValue.addTextChangedListener(listener)
        editValue.onFocusChangeListener = listener
    }
}
