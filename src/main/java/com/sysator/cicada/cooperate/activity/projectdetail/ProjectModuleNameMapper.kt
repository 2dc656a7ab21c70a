/*
 * Maps a module type code to the same label as the matching ProjectModule entry, and codes outside
 * 1 to 10 give an empty string.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

object ProjectModuleNameMapper {
    fun map(type: Int): String {
        return when (type) {
            1 -> "概况"
            2 -> "客户"
            3 -> "案情"
            4 -> "任务"
            5 -> "文件"
            6 -> "统计"
            7 -> "同步"
            8 -> "案件日志"
            9 -> "计时"
            10 -> "合同及财务"
            else -> ""
        }
    }
}
