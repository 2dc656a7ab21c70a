package com.sysator.cicada.cooperate.entity

/**
 * Amounts come as strings or doubles; days may still be null.
 */
data class ProjectFinanceOverviewInfo(
    val days: Int? = 0,//已服务天数
    val expenditure: String? = null,//项目支出金额
    val income: String? = null,//已使用收益
    val invoice: String? = null,//项目开票
    val laborCost: Double? = null,//人工成本
    val profit: Double? = null,//计税利润
    val receivables: String? = null,//项目收款
)
