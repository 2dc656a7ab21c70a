/*
 * Turns a non-negative decimal string into an uppercase Chinese money amount. The value is rounded
 * to two places, and the fraction becomes 角 and 分. Integer digits are then prepended from lowest
 * to highest using the units table, adding 零, 万 and 亿 markers where needed. Empty, negative or
 * unparseable input, or an integer part over 17 digits, gives an empty string.
 */
package com.sysator.cicada.utils

import java.math.BigDecimal
import java.math.BigInteger
import java.text.DecimalFormat

object ChineseNumberFormat {
    private val specials = arrayOf('元', '零', '万', '亿')
    private val numbers = arrayOf("零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")
    val units = arrayOf("", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿", "拾", "佰", "仟", "万", "拾", "佰", "仟", "亿")


    fun format(number: String): String {
        if (number.isNotEmpty() && !number.startsWith("-")) {
            val decimal = number.toBigDecimalOrNull()
            decimal?.let {
                val f = DecimalFormat("0.00").format(it)
                val integer = BigInteger(f.substringBefore('.'))
                // DecimalFormat("0.00") always yields two fraction digits, so decimal lies in
                // 0..99. For example, 12.5 gives 50, which writes only 伍角 because the 分 digit is
                // zero.
                val decimal = f.substringAfter('.', "0").toInt()
                if (integer == BigInteger.ZERO && decimal == 0) {
                    return "零元整"
                }
                val integerString = integer.toString()
                if (integerString.length > units.size) {
                    return ""
                }
                val sb = StringBuilder()
                if (decimal == 0)
                    sb.append("整")
                else {
                    var tmpDec = decimal
                    if (tmpDec % 10 != 0) {
                        sb.insert(0, "分")
                        sb.insert(0, numbers[tmpDec % 10])
                    }
                    tmpDec /= 10
                    if (tmpDec != 0) {
                        sb.insert(0, "角")
                        sb.insert(0, numbers[tmpDec])
                    }
                }
                // A zero integer part leaves only the fraction; for example, 0.05 gives 伍分 with no
                // 元.
                if (integer != BigInteger.ZERO && sb.isNotEmpty()) {
                    sb.insert(0, specials[0])
                    // Trace for 1005: 元整, then 伍元整, a single 零 for the two zeros, then 壹仟零伍元整.
                    integerString.reversed().forEachIndexed { index, c ->
                        val num = c - '0'
                        if (num == 0) {
                            // A zero is written only when the front is not already 元, 零, 万 or 亿.
                            // So runs of zeros collapse to one, and no zero sits just before a
                            // marker.
                            if (!specials.contains(sb[0]))
                                sb.insert(0, specials[1])
                        } else {
                            // For digits past index 8, 亿 is added when the front is a marker and
                            // either index is 16 or no 亿 is present yet.
                            if (specials.contains(sb[0]) && index > 8 &&
                                (index == units.lastIndex || !sb.contains(units[8]))) {
                                sb.insert(0, units[8])
                            }
                            // Restores 万 when the lower digits of this 万 group are all zero. For
                            // example, 100000 puts 万 before 拾, giving 壹拾万元整.
                            if (specials.contains(sb[0]) && (index % 8 in 5..7) &&
                                integerString.reversed().substring(index - index % 8 + 4, index).all { it == '0' }) {
                                sb.insert(0, units[4])
                            }
                            sb.insert(0, units[index])
                            sb.insert(0, numbers[num])
                        }
                    }
                }
                return sb.toString()
            }
        }
        return ""
    }
}
