package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.bean.MemberBean

/**
 * 印章详情
 * @param sealCount 印章份数
 * @param sealDate 用章日期
 * @param sealId 印章id
 * @param sealNo 印章编号
 * @param sealType 印章类型
 * @param sealTypeId 印章类型id
 * @param user 用章人
 */
data class FinanceStampDetail(
    var sealCount: Int? = null,
    var sealDate: String? = null,
    var sealId: String? = null,
    var sealNo: String? = null,
    var sealType: String? = null,
    var sealTypeId: String? = null,
    var user: MemberBean? = null
) : FinanceDetail()
