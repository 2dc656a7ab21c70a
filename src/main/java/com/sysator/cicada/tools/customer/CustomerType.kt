/*
 * Lists the two customer kinds, each with its fixed integer index.
 */
package com.sysator.cicada.tools.customer

enum class CustomerType(val index: Int) {
    PERSON(2),//个人
    ORGANIZATION(1)//单位
}
