/*
 * Enumerates project modules with a type code, a label and a sort position, and these can differ:
 * FINANCE is type 10 but position 4.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

/**
 * 案件模块
 * [module] 模块类型
 * [moduleName] 模块名称
 * [index] 模块排序
 */
enum class ProjectModule(val module: Int, val moduleName: String, val index: Int) {
    OVER_VIEW(1, "概况", 1),
    CUSTOMER(2, "客户", 2),
    CASE_INFO(3, "案情", 3),
    TASK(4, "任务", 5),
    FILE(5, "文件", 6),
    STATISTICS(6, "统计", 10),
    SYNC(7, "同步", 8),
    LOG(8, "案件日志", 9),
    TIMER(9, "计时", 7),
    FINANCE(10, "合同及财务", 4)
}
