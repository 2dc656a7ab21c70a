/*
 * Turns a numeric payment-type code into its display name.
 */
package com.sysator.cicada.cooperate.entity

/**
 * Any code outside 1 to 8 gives an empty string.
 */
fun getPayTypeName(type: Int): String {
    return when (type) {
        1 -> "转账"
        2 -> "现金"
        3 -> "支票"
        4 -> "汇票"
        5 -> "支付宝"
        6 -> "微信"
        7 -> "刷卡"
        8 -> "其他"
        else -> ""
    }
}
