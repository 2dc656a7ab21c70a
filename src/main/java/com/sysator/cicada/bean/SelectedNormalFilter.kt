/*
 * A filter entry with mutable selection and display flags that can be used wherever a FilterItem
 * is expected.
 */
package com.sysator.cicada.bean

import androidx.annotation.Keep

@Keep
data class SelectedNormalFilter(
    val id: String,
    var name: String,
    var selected: Boolean = false,
    var fakeMore: Boolean = false,
    var isMember:Boolean = false,
    var type: Int = 0
) : FilterItem() {
    /**
     * The three-argument form sets only the selection, so fakeMore, isMember and type keep their
     * defaults.
     */
    constructor(id: String, name: String, isSelected: Boolean) : this(id, name, selected = isSelected)
}
