/*
 * Maps each approval kind to a type and a value. Three project kinds share type 10 and differ only
 * by value.
 */
package com.sysator.cicada.cooperate.activity.create

/**
 *  审批Type
 */
enum class ApprovalType(val type: Int, val value: Int) {
    //项目
    CREATE_PROJECT(11, 11),
    FILE_PROJECT(12, 12),
    STOP_PROJECT(10, 13),
    ACTIVE_PROJECT(10, 14),
    DEPRECATED_PROJECT(10, 15),
    STAMP(22, 22),
    CONTRACT(21, 21),


    //财务
    INVOICE(23, 23),
    INCOME(24, 24),
    PAY(25, 25);


}
