package com.sysator.cicada.cooperate.activity.projectdetail

/**
 * Codes 1 to 10 map one to one. Any other value, including 0, negatives or codes above 10, falls
 * back to OVER_VIEW.
 */
fun mapProjectType2Enum(type: Int): ProjectModule {
    return when(type) {
        1 -> ProjectModule.OVER_VIEW
        2 -> ProjectModule.CUSTOMER
        3 -> ProjectModule.CASE_INFO
        4 -> ProjectModule.TASK
        5 -> ProjectModule.FILE
        6 -> ProjectModule.STATISTICS
        7 -> ProjectModule.SYNC
        8 -> ProjectModule.LOG
        9 -> ProjectModule.TIMER
        10 -> ProjectModule.FINANCE
        else -> ProjectModule.OVER_VIEW
    }
}
