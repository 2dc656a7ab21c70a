/*
 * Android InputFilter for input made of digits and '.'. It caps the total length at max and keeps
 * an edit only when the resulting text matches regex.
 */
package com.sysator.cicada.project.more

import android.text.InputFilter
import android.text.Spanned

import kotlin.math.max
import kotlin.math.min
import kotlin.text.Regex

/**
 * 正则表达式输入过滤器
 * @param regex 正则表达式
 * @param max 限制的长度
 */
class RegexFilter(private val regex: Regex, private val max: Int) : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

        //判断源是否全是数字和.号
        for (item in source) {
            if (item !in '0'..'9' && item != '.') {
                return null
            }
        }

        //最多需要添加的长度
        val max = max - (dest.length - (dend - dstart))
        //source中实际保留的长度
        val rel = min(max, end - start)
        //最终赋值的文本
        val result = StringBuilder(dest)
                .replace(dstart, dend, source.subSequence(start, start + max(rel, 0)).toString())

        return when {
            rel <= 0 -> ""//限制
            // A lone "." typed into an empty field becomes "0.".
            dest.isEmpty() && (source.toString() == ".") -> "0."//小数处理
            // Null keeps the source unchanged, and a shorter subsequence truncates it to fit. The
            // else branch puts back the replaced text, which cancels the edit.
            result.matches(regex) -> if (rel < end - start) source.subSequence(start, start + rel) else null//符合表达式
            else -> dest.subSequence(dstart, dend)//无效
        }
    }
}
