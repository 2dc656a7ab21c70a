/*
 * Holds one approval item that Gson builds from JSON, using the SerializedName keys, and turns its
 * numeric codes into display text. The status label from getStateName depends on both state and
 * sourceType. sourceType has no SerializedName key and defaults to SOURCE_TYPE_SPONSOR, so for an
 * item from the approver's list a caller must set it to SOURCE_TYPE_APPROVAL before asking for the
 * label. The submitting user's private fields are read only through getMember. Only id is in the
 * primary constructor, so the data-class equals, hashCode, copy and toString use id alone: two
 * beans with the same event_id are equal even when their states differ.
 */
package com.sysator.cicada.tools.approval

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.utils.FormatNumber

//响应状态 1	审批中	2 通过3 驳回
data class ApprovalBean(@SerializedName("event_id")
                        val id: String) {

  @SerializedName("title")
  var name = ""

    var reason: String? = null
    @SerializedName("add_date")
    var createTime: String? = null

  //来源类型
    var sourceType: Int = SOURCE_TYPE_SPONSOR
     //审批类型
    @SerializedName("approve_type")
    var type = 0
    @SerializedName("approve_name")
    var typeName: String? = null
    @SerializedName("status")
    var state = 0

    /**
     * projectScope, customNumber, contractNumber and updateTime have private setters, so they are
     * read-only outside this class and get their values from deserialization, which writes the
     * fields directly.
     */
    @SerializedName("project_scope")
    var projectScope: String? = null
        private set

    @SerializedName("case_number")
    var customNumber: String? = null
        private set
    @SerializedName("contract_number")
    var contractNumber: String? = null
        private set

    internal var updateTime: String = ""
        private set

    @SerializedName("has_auto_number")
    var hasAutoNumber: Boolean = false

    /**
     * Defaults to an empty string, while the other amount fields below default to null, so callers
     * must handle both empty and null.
     */
    @SerializedName("invoice_money")
    var invoiceMoney: String? = ""

    @SerializedName("pay_type_id")
    var payType: String? = null
    @SerializedName("pay_type_name")
    var payName: String? = null
    @SerializedName("income_money")
    var incomeMoney: String? = null
    @SerializedName("expend_name")
    var expendName:String?=null
    @SerializedName("expend_money")
    var expendMoney:String?=null

    /**
     * Boolean view over the integer is_last field: the getter is true only when the stored value
     * is exactly 1, so 0, 2 or any other number reads as false, and the setter writes back only 1
     * or 0.
     */
    var isLast: Boolean
        get() = isLastApprover == 1
        set(last) {
            isLastApprover = if (last) 1 else 0
        }
    @SerializedName("is_last")
    private var isLastApprover: Int = 0
    @SerializedName("user_id")
    private var userId = ""
    @SerializedName("user_name")
    private var username = "周星星"
    @SerializedName("head_image")
    private var avatar = ""
    @SerializedName("head_color")
    private var colorFlag = 6


    /**
     * Builds a new MemberBean from the private user fields on every call, so changing the returned
     * object does not change this bean.
     */
    fun getMember(): MemberBean {
        return MemberBean(userId,
                username,
                avatarPicUrl = avatar,
                colorFlag = colorFlag)
    }

    /**
     * Returns 无 when expendName is null or empty, without looking at expendMoney. Otherwise it
     * returns the name, an ASCII colon and expendMoney passed through
     * FormatNumber.addThousandMoneySeparator, with no unit added.
     */
    fun getPayOutMessage(): String {
        return if (expendName.isNullOrEmpty()) "无" else "$expendName:${FormatNumber.addThousandMoneySeparator(expendMoney)}"
    }

    /**
     * Same pattern for income, with different output: 无 when payName is null or empty, else
     * payName, a full-width colon, incomeMoney passed through FormatNumber.addThousandSeparator,
     * and the unit 元.
     */
    fun getPayMessage(): String {
        return if (payName.isNullOrEmpty()) "无" else "$payName：${FormatNumber.addThousandSeparator(incomeMoney)}元"
    }


    /**
     * Starts from an empty string and replaces it only when a branch matches. Codes 1 to 5 have
     * one label for the approver side (SOURCE_TYPE_APPROVAL) and another for any other source
     * type. For example, state 2 gives 我已通过 for an approver and 已审批 for a sponsor.
     */
    fun getStateName(): String {
        var stateName = ""
        when (state) {
            STATE_TODO -> stateName = if (sourceType == SOURCE_TYPE_APPROVAL) "待我审批" else "审批中"
            STATE_APPROVED -> stateName = if (sourceType == SOURCE_TYPE_APPROVAL) "我已通过" else "已审批"
            STATE_REBUT -> stateName = if (sourceType == SOURCE_TYPE_APPROVAL) "我已驳回" else "已驳回"
            STATE_OTHER_APPROVED -> stateName = if (sourceType == SOURCE_TYPE_APPROVAL) "其他人已通过" else "已撤销"
            STATE_OTHER_REBUT -> stateName = if (sourceType == SOURCE_TYPE_APPROVAL) "其他人已驳回" else "已中止"

            // Codes 6 and 7 have no named constant. From here on, every code gets a label only
            // when sourceType is not SOURCE_TYPE_APPROVAL. State 8 with sourceType 1 returns an
            // empty string, while with sourceType 2 it returns 待盖章. Codes outside 1 to 19 also
            // return an empty string.
            6 -> {//已过期
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName = "已过期"
                }
            }
            7 -> {//已删除
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName = "已删除"
                }
            }
            STATE_WART_STAMP -> {//待盖章
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName = "待盖章"
                }
            }
            STATE_WART_INVOICE -> {//待开票
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName = "待开票"
                }
            }
            STATE_ALREADY_STAMP -> {//已盖章
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName = "已盖章"
                }
            }
            STATE_ALREADY_INVOICE -> {//已开票
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName = "已开票"
                }
            }
            STATE_WAIT_CONFIRM ->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                  stateName="待确认"
                }
            }
            STATE_ALREADY_CONFIRM ->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="已确认"
                }
            }

            STATUS_DISCARD ->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="已作废"
                }
            }
            STATUS_REJECT ->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="已领取"
                }
            }
            STATUS_WAIT_RECEIPT->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="待收款"
                }
            }
            STATUS_ALREADY_RECEIPT->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="已收款"
                }
            }
            STATE_PAY_WAIT_CONFIRM->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="待批准"
                }
            }
            STATE_PAY_ALREADY_CONFIRM->{
                if (sourceType != SOURCE_TYPE_APPROVAL) {
                    stateName="已批准"
                }
            }
        }
        return stateName
    }

    companion object {

        //待处理
        const val STATE_TODO = 1
        //我已通过
        //已审批
        const val STATE_APPROVED = 2
        //我已驳回
        //已驳回
        const val STATE_REBUT = 3
        //其他人已通过
        //已撤销
        const val STATE_OTHER_APPROVED = 4
        //其他人已驳回
        //已中止
        const val STATE_OTHER_REBUT = 5
        //待盖章
        const val STATE_WART_STAMP = 8
        //待开票
        const val STATE_WART_INVOICE = 9
        //已盖章
        const val STATE_ALREADY_STAMP = 10
        //已开票
        const val STATE_ALREADY_INVOICE = 11
        //待确认
        const val STATE_WAIT_CONFIRM = 12
        //已确认
        const val STATE_ALREADY_CONFIRM = 13
        //已作废
        const val STATUS_DISCARD = 14
        //已领取
        const val STATUS_REJECT = 15
        //待收款
        const val STATUS_WAIT_RECEIPT = 16
        //已收款
        const val STATUS_ALREADY_RECEIPT = 17
        //待批准
        const val STATE_PAY_WAIT_CONFIRM = 18
        //已批准
        const val STATE_PAY_ALREADY_CONFIRM = 19

        //来源类型 1=待我审批 2=我发起的
        const val SOURCE_TYPE_APPROVAL = 1
        /**
         * getStateName compares only against SOURCE_TYPE_APPROVAL, so any other value, not just 2,
         * takes the sponsor labels.
         */
        const val SOURCE_TYPE_SPONSOR = 2

        //审批类型
        const val APPROVAL_TYPE_CREATE = 1
        const val APPROVAL_TYPE_ARCHIVE = 2
        const val APPROVAL_TYPE_DISCONTINUE = 3//中止
        const val APPROVAL_TYPE_ACTIVE = 4//激活
        const val APPROVAL_TYPE_DELETE = 5
        const val APPROVAL_TYPE_STAMP = 6
        const val APPROVAL_TYPE_INVOICE = 7//发票
        const val APPROVAL_TYPE_CONTRACT = 8
        const val APPROVAL_TYPE_RECEIPT=9
        const val APPROVAL_TYPE_PAY=10


        /**
         * Maps codes 1 to 8 to their operation names. APPROVAL_TYPE_RECEIPT, APPROVAL_TYPE_PAY and
         * any other value give an empty string.
         */
        fun getOperationName(operation: Int): String {
            var name = ""
            when (operation) {
                APPROVAL_TYPE_CREATE -> name = "立项"
                APPROVAL_TYPE_ARCHIVE -> name = "归档"
                APPROVAL_TYPE_DISCONTINUE -> name = "中止"
                APPROVAL_TYPE_ACTIVE -> name = "激活"
                APPROVAL_TYPE_DELETE -> name = "删除"
                APPROVAL_TYPE_STAMP -> name = "用章"
                APPROVAL_TYPE_INVOICE -> name = "发票"
                APPROVAL_TYPE_CONTRACT -> name = "合同"

            }
            return name
        }
    }
}
