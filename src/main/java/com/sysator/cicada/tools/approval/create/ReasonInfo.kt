package com.sysator.cicada.tools.approval.create

/**
 * 登记事由信息
 */
data class ReasonInfo(
        val id: String,
        val name: String//事由名称
)
