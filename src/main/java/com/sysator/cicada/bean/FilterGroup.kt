package com.sysator.cicada.bean

import com.sysator.cicada.tools.finance.single.SingleItemBean

/**
 * moreData is optional and defaults to null; filterItem is always required.
 */
data class FilterGroup(
    val type: String,
    //标题
    val groupName: String,
    //是否展示'全部'
    val showMore: Boolean,
    //常规筛选
    val filterItem: List<SelectedNormalFilter>,
    val moreData: List<SingleItemBean>? = null
) {
    /** The same first four values under the names some callers use. */
    constructor(type: String, groupName: String, mutipleSelectable: Boolean, childList: List<SelectedNormalFilter>) :
            this(type, groupName, mutipleSelectable, childList, null)
}
