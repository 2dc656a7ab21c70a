/*
 * Holds one finance contract record, filled by Gson, where payFixedAmount is read from the JSON
 * key payAmount. It also turns the numeric payType and payMode codes into display labels.
 */
package com.sysator.cicada.cooperate.entity

import com.google.gson.annotations.SerializedName

data class FinanceContractDetail(
    val amount: String? = null,
    var contractId: String? = null, //合同ID
    var contractName: String? = null,//合同名称
    var contractNo: String? = null,//合同编号
    var contractNoId: String? = null,
    var contractType: String? = null,//合同类型
    var contractTypeId: String? = null,
    var ctime: String? = null,//创建日期
    var customer: String? = null, //客户
    var endDate: String? = null,
    var payType: Int? = null,//1 一次性付费 2 阶段性付费 3 风险收费
    var startDate: String? = null,
    var payMode: Int? = null,//收费方式 1 全风险代理、2 半风险代理
    var payRate: Double? = null,
    @SerializedName("payAmount")
    var payFixedAmount: String? = null,//固定金额
) : FinanceDetail() {
    /**
     * The JvmName gives this property's JVM getter a different name, so it does not clash with the
     * explicit getContractPayTypeString function below.
     */
    val contractPayTypeString: String @JvmName("contractPayTypeStringProp") get() = getContractPayTypeString()
    fun getContractPayTypeString(): String {
        // A null payType or any code other than 1, 2 or 3 gives an empty label. For example,
        // payType 4 shows nothing.
        return when (payType) {
            1 -> "一次性付费"
            2 -> "阶段性付费"
            3 -> "风险收费"
            else -> ""
        }
    }

    val riskAgentModeString: String @JvmName("riskAgentModeStringProp") get() = getRiskAgentModeString()
    fun getRiskAgentModeString(): String {
        // Only 1 and 2 are mapped. A null or other payMode returns an empty string.
        return when (payMode) {
            1 -> "全风险代理"
            2 -> "半风险代理"
            else -> ""
        }
    }
}
