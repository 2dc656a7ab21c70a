package com.sysator.cicada.login

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

/**
 * Chinese to pinyin (lower case, no tones) for sorting and index letters; other characters are
 * kept as they are.
 */
object CharacterParser {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    @JvmStatic
    fun getInstance(): CharacterParser = this

    fun convert(text: String): String = parse(text)

    fun parse(text: String): String = buildString {
        text.forEach { append(PinyinHelper.toHanyuPinyinStringArray(it, format)?.firstOrNull() ?: it.toString()) }
    }
}
