/*
 * Extension functions that shape EditText input for amounts and plain text. addAmountInputFilter
 * caps integer and decimal digits and rejects a typed comma. addAmountFormatTextWatcher rewrites
 * the text with thousands separators after each edit. setDisablePasteActionMode blocks the
 * long-press selection menu, and addDisableEmojiFilter drops input containing symbol characters.
 * The amount filter and watcher work as a pair: the filter ignores commas when counting integer
 * digits because the watcher inserts them. Each filter is appended with +=, so filters already on
 * the field stay in place.
 */
package com.sysator.cicada.cooperate.activity.createfinance

import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import java.math.BigDecimal
import java.text.DecimalFormat
import java.util.regex.Pattern

/**
 * EditText 金额过滤
 */
fun EditText.addAmountInputFilter(
    intLength: Int = 15,
    floatLength: Int = 2
) {
    // Decides each edit from the existing text dest and the insert position dstart, returning the
    // accepted text, or an empty string to block the edit.
    this.filters += object : InputFilter {
        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence {
            if (source != null && source.equals(",")) {
                //禁止用户输入英文逗号
                return ""
            }
            if (source != null) {
                //entry next char
                if (source.length > 1) {
                    // Sources longer than one character pass unchecked, including pastes and the
                    // formatted text the watcher sets with setText, because setText also runs the
                    // filters.
                    return source
                }
                if (dest != null) {
                    //entry new char
                    val string = dest.toString()
                    val dotArr = string.split(".")
                    // Without a dot the whole text is the integer part, e.g. with intLength 15
                    // "1,234" counts as 4 digits and input is still accepted. Once 15 digits are
                    // reached only "." gets through.
                    if (dotArr.size < 2) {
                        // 第一次输入 and integer
                        return if (string.replace(",", "").length >= intLength) {
                            // 整数超过自定义长度(intLength位整数)
                            if (source.toString() == ".") {
                                "."
                            } else
                                ""
                        } else {
                            source
                        }
                    }
                    var result: CharSequence = source
                    // An insert position past the integer part means the dot is before it, e.g.
                    // dest "12.3" with dstart 4 > 2 is a decimal edit; "3" has length 1 < 2 so it
                    // is accepted, while "12.34" at dstart 5 is refused.
                    if (dstart > dotArr[0].length) {
                        // float
                        if (dotArr[1].length >= floatLength) {
                            //超过自定义长度（XX.XX 方式的大额）
                            result = ""
                        }
                    } else {
                        //integer
                        if (dotArr[0].replace(",", "").length >= intLength) {
                            //超过自定义长度(intLength位整数)
                            result = ""
                        }
                    }
                    return result
                }
            }
            // Reached only when source is null.
            return ""
        }
    }
}


/**
 * 添加文本格式化类
 */
fun EditText.addAmountFormatTextWatcher() {
    //整数格式化
    val pattern = DecimalFormat(",##0.##")
    //对于改动的 .1 的数字处理
    val df = DecimalFormat(",##0.0#")
    //对于改动的 x.xx 的数字处理
    val fp = DecimalFormat(",##0.00")

    // The three formats all group thousands with commas: pattern keeps up to two decimals, df
    // forces at least one decimal, and fp forces exactly two.
    this.addTextChangedListener(object : TextWatcher {

        // Text as it stood after the last formatting pass, used to spot a dot that was just typed.
        private var preText = ""
        override fun afterTextChanged(s: Editable?) {

            // When exactly one character was added and it is a new trailing dot, formatting is
            // skipped because pattern would turn "12." back into "12" and the dot could never be
            // typed. preText is not updated in this branch.
            if ((s?.length ?: 0) - preText.length == 1
                && !preText.endsWith(".")
                && s?.endsWith(".") == true
            ) {
                //输入.
                //EditText本身无法预计光标跟随的情况,因此只能绑定TextChanged事件,在此逻辑内主动监听光标以及输入正确的句点显示
            } else {
                // The watcher detaches itself so its own setText calls do not re-enter
                // afterTextChanged; it is attached again once the cursor is placed.
                this@addAmountFormatTextWatcher.removeTextChangedListener(this)
                var cursorPos = this@addAmountFormatTextWatcher.selectionStart
                val inputAfterText = s
                val tempLength = inputAfterText?.length ?: 0
                if (!inputAfterText.isNullOrEmpty()) {
                    // Commas are stripped before parsing; text such as "." does not parse and
                    // yields null.
                    val big2 = inputAfterText.toString().replace(",", "").toBigDecimalOrNull()
                    val arr = inputAfterText.split(".")
                    if (big2 == null) {
                        // Text that does not parse as a number is left as typed.
                    } else
                    if (!inputAfterText.contains(".") || arr[1].isEmpty()) {
                        //整数下的格式化
                        this@addAmountFormatTextWatcher.setText(pattern.format(big2))
                    } else {
                        //含有小数点下的格式化
                        if (arr[1].length == 1) {
                            // One decimal digit, e.g. "1234.5" becomes "1,234.5".
                            this@addAmountFormatTextWatcher.setText(df.format(big2))
                        } else {
                            // Two decimal digits, e.g. "1234.56" becomes "1,234.56".
                            this@addAmountFormatTextWatcher.setText(fp.format(big2))
                        }
                    }
                }
                //根据格式化前后文本的长度进行光标移动
                if (tempLength > this@addAmountFormatTextWatcher.length()) {
                    // The cursor moves by at most one position whatever the length change, e.g.
                    // typing "1234" with the cursor at 4 gives "1,234" of length 5 and the cursor
                    // moves to 5.
                    cursorPos--
                } else if (tempLength < this@addAmountFormatTextWatcher.length()) {
                    cursorPos++
                }

                // A cursor past the end, or at or before the start, is moved to the end of the
                // text.
                if (cursorPos > (this@addAmountFormatTextWatcher.text?.length
                        ?: 0) || cursorPos <= 0
                ) {
                    cursorPos = this@addAmountFormatTextWatcher.text?.length ?: 0
                }

                this@addAmountFormatTextWatcher.setSelection(cursorPos)
                this@addAmountFormatTextWatcher.addTextChangedListener(this)
                // Recorded after re-attaching so the next dot check compares against the formatted
                // text.
                preText = this@addAmountFormatTextWatcher.text.toString()
            }

        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    })
}

/**
 * 禁用长按时的Paste以及选择 ActionMode
 */
fun EditText.setDisablePasteActionMode() {
    // onCreateActionMode returns false, so the selection action mode is never started and its cut,
    // copy and paste items never appear.
    this.customSelectionActionModeCallback = object : ActionMode.Callback {
        override fun onPrepareActionMode(
            mode: ActionMode?,
            menu: Menu?
        ): Boolean {
            return false
        }

        override fun onActionItemClicked(
            mode: ActionMode?,
            item: MenuItem?
        ): Boolean {
            return false
        }

        override fun onCreateActionMode(
            mode: ActionMode?,
            menu: Menu?
        ): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
        }
    }
}

fun EditText.addDisableEmojiFilter() {
    this.filters += object : InputFilter {
        // Matches characters whose high surrogate is D83C or D83D, plus the U+2600 to U+27FF
        // block.
        var pattern = Pattern.compile(
            "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
            Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
        )

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            val matcher = pattern.matcher(source)
            // One match anywhere rejects the whole source, so a pasted string containing a single
            // such character is dropped entirely.
            if (matcher.find()) {
                return ""
            }
            return source
        }
    }
}
