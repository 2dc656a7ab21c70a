/*
 * Exposes a seal record as a FinanceItem of type STAMP, using the seal type as its name, the usage
 * count as its value and the sealId as its id.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.cooperate.activity.projectdetail.finance.ProjectFinanceFragment

/**
 * 印章实体类
 * @param sealId 印章id
 * @param sealCount 印章数量
 * @param sealType 印章类型
 */
data class FinanceStamp(
    val sealCount: Int? = null,
    val sealId: String? = null,
    val sealType: String? = null
) : FinanceItem() {
    override val name: String
        get() = sealType.orEmpty()
    /**
     * A null sealCount is rendered as the text "null", not as zero.
     */
    override val value: String
        get() = "用章份数：$sealCount"
    override val type: ProjectFinanceFragment.FinanceType
        get() = ProjectFinanceFragment.FinanceType.STAMP

    override val id: String
        get() = sealId.orEmpty()
}
