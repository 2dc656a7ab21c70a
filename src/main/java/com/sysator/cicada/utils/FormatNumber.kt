/*
 * Formats numeric strings with comma thousand separators for display and for live money input.
 * addThousandSeparator splits off the fraction at the first dot and groups only the integer part.
 * addThousandMoneySeparator first rounds to two decimals and appends the yuan suffix. addComm
 * keeps the last accepted integer and fraction parts in object-level state, so input longer than
 * 15 integer digits or 2 decimals falls back to them, and every caller shares that state.
 * insertPosition moves a cursor to account for commas added or removed by formatting.
 */
package com.sysator.cicada.utils

import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * 金额格式化、千位分隔符
 * */
object FormatNumber {


    /**
     * Null or empty input yields "".
     */
    fun addThousandSeparator(text: String?): String {
        if (text == null || text.isEmpty()) {
            return ""
        }
        val index = text.indexOf(".")

        // index > 0 sends ".5" whole to the integer helper, which returns it unchanged because it
        // contains a dot. Example: "1234567.89" becomes "1,234,567" + ".89".
        return if (index > 0) {
            addThousandSeparatorForInteger(text.substring(0, index)) +
                    text.substring(index)
        } else {
            addThousandSeparatorForInteger(text)
        }
    }

    fun addThousandMoneySeparator(text: String?): String {

        // Null or empty shows "无". Non-numeric text makes toBigDecimalOrNull null, and
        // addThousandSeparator(null) returns "", so the result is just "元". Example: "1234.5"
        // becomes "1234.50" and then "1,234.50元".
        return if (text.isNullOrEmpty()) {
            "无"
        } else {
            "${addThousandSeparator(text?.ifEmpty { null }?.toBigDecimalOrNull()?.run {
                DecimalFormat("0.00").format(this)
            })}元"
        }
    }


    private fun addThousandSeparatorForInteger(txt: String): String {
        if (txt.indexOf(".") != -1) return txt
        var index = txt.length
        val txts = ArrayList<String>()
        // A leading minus raises the stop threshold to 4 so the sign never forms its own group.
        // With 3, "-123456" would give "-,123,456"; with 4 it gives "-123,456".
        while (index > if (txt.startsWith("-")) 4 else 3) {
            txts.add(txt.substring(index - 3, index))
            index -= 3
        }
        txts.add(txt.substring(0, index))
        val sb = StringBuffer()
        for (i in txts.size - 1 downTo 0) {
            sb.append(txts[i] + ",")
        }
        // Drops the comma appended after the last group. Empty txt still works, since "," minus
        // one char is "".
        sb.deleteCharAt(sb.length - 1)
        return sb.toString()
    }

    fun removeThousandSeparator(text: String): String {
        return text.replace(",", "")
    }


    /**
     * Set to the comma-stripped input on each addComm call and not read elsewhere in this object.
     */
    var touzi_ed_values22: String = ""

    fun addComm(input: String): String {

        touzi_ed_values22 = input.replace(",", "")


        var str1 = touzi_ed_values22
        // The sign is removed so grouping counts digits only, and it is re-added after the commas.
        val signal: Boolean//正负值
        if (str1.startsWith("-")) {
            signal = true
            str1 = str1.substring(1)
        } else signal = false
        val tail: String?
        var value: StringBuilder?
        if (str1.indexOf(".") != -1) {
            tail = str1.substring(str1.indexOf('.'))
            value = StringBuilder(str1.substring(0, str1.indexOf('.')))
        } else {
            value = StringBuilder(str1)
            tail = null
        }

        //防止输入金额过大,超过15位则不再输入
        if (value!!.length > 15) {
            // With more than 15 integer digits, the last accepted integer part (initially empty)
            // is reused, dropping the new digit.
            value = StringBuilder(oldValue)
        } else {
            oldValue = value!!.toString()
        }


        /*这里是对整数的前一段数进行处理.如果是大于三位,则数字前面加逗号,如果是小于三位则直接显示.
         * 因为输入的金额会大于三位数，所以我们需要从后往前,每三个数加一个逗号，所以我们将字符串翻转.*/
        value!!.reverse()
        // In the reversed string a comma goes at index 3, then every 4 because each comma adds a
        // char: "7654321" becomes "765,432,1", which reverses to "1,234,567".
        var index = 3
        while (index < value.length) {
            //然后将字符串翻转,每三个数字插入一个逗号,1-3，5-7,9-11
            value!!.insert(index, ',')
            index += 4
        }
        value.reverse()
        //value翻转之后就变成了没有翻转前的数字了，只是顺序没有变，格式却变成了11,111,111这样的
        if (signal) value.insert(0, '-')
        if (tail != null) {
            //如果含有.的数字
            var tailNew = tail
            // tail includes the dot, so a length over 3 means more than two decimals, and the
            // previous tail is used instead.
            if (tailNew.length > 3) {
                //小数部分超过两位则不再输入
                tailNew = oldTail!!
            } else {
                oldTail = tailNew
            }
            value.append(tailNew)
        }
        return value.toString()
    }

    private var oldValue: String? = ""
    private var oldTail: String? = ""


    /**
     * 计算插入点的位置
     *
     * @param index
     * 当前插入点的位置
     *
     * @param string
     * 目的值
     *
     * @param value
     * 格式化后的值
     *
     * @return 返回插入点的位置
     */
    fun insertPosition(index: Int, string: String, value: String): Int {
        // Comparing lengths: if formatting kept or grew the text, a cursor at 4, 8, 12 or 16 moves
        // right past a new comma; if it shrank, it moves left. Example: string "1234", value
        // "1,234", index 4 gives 5, the end of "1,234".
        var position = index
        if (string.length <= value.length) {
            if (string.contains(".")) {
                val temp = string.substring(0, string.indexOf("."))
                if (temp.length >= position) {
                    if (position == 4 || position == 8 || position == 12 || position == 16) {
                        position += 1
                    } else {
                        position = if (position >= 19) 19 else position
                    }
                }
            } else if (string.length <= position) {
                if (position == 4 || position == 8 || position == 12 || position == 16) {
                    position += 1
                } else {
                    position = if (position >= 19) 19 else position
                }
            }
        } else {
            if (value.contains(".")) {
                val temp = value.substring(0, value.indexOf("."))
                if (temp.length >= position) {
                    if (position == 4 || position == 8 || position == 12 || position == 16) {
                        position -= 1
                    } else {
                        position = if (position >= 19) 19 else position
                    }
                } else {
                    val formatValues = value.split(".")
                    val targetValues = string.split(".")
                    if (formatValues.size == 2 && targetValues.size == 2) {
                        // When formatting cut a third decimal (target fraction longer than 2,
                        // formatted exactly 2), the cursor steps back one.
                        if (formatValues[1].length == 2 && targetValues[1].length > 2) {
                            position -= 1
                        }
                    }
                }
            } else if (value.length <= position) {
                if (position == 4 || position == 8 || position == 12 || position == 16) {
                    position -= 1
                } else {
                    position = if (position >= 19) 19 else position
                }
            }
        }
        // Caps every result at 22 regardless of branch.
        if (position > 22) {
            position = 22
        }
        return position
    }
}
