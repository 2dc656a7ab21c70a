package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName

/**
 * @功能描述 改变审批流程后返回的结果信息实体
 */
data class ChangeStateResult(

    @SerializedName("info") var reslut: Int

)
