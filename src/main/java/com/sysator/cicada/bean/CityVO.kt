/*
 * City entry with its codes, name and pinyin, selectable in a list. The side bar indexes it by
 * firstLetter.
 */
package com.sysator.cicada.bean

import com.sysator.cicada.view.NewSideBar
import java.io.Serializable

data class CityVO(
    val cityCode: String,
    val code: String,
    val firstLetter: String,
    val name: String,
    val pinyin: String,
    val provinceCode: String,
    var isSelect: Boolean = false
) : Serializable, NewSideBar.Indexable<String> {
    override fun getIndexable(): String {
        return firstLetter;
    }
}
