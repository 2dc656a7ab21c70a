package com.sysator.cicada.cooperate.entity

// 是否开启了 合作组织审批
data class ApprovalSwitchInfo(val switch: Int = 0)
