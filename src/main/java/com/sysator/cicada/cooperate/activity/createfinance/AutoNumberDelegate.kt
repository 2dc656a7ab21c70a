/*
 * Single-method interface for anything that can try to fill in a number automatically.
 */
package com.sysator.cicada.cooperate.activity.createfinance

interface AutoNumberDelegate {

    /**
     * 尝试自动填充编号
     */
    fun tryAutoFillNumber()
}
