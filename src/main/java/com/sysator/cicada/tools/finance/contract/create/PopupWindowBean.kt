package com.sysator.cicada.tools.finance.contract.create

import androidx.annotation.StringRes

/**
 * One row of WeChatPopupWindow: its title, an icon-font glyph and whether a divider follows.
 */
class PopupWindowBean(val title: String, @StringRes val icon: Int, val divider: Boolean = false)
