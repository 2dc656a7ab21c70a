/*
 * Holds the input for creating a project operation approval: the project, an operation code, and
 * an optional reason, remark, approval process and attachments. The getters below map the
 * operation code into other numbering schemes. Each throws IllegalArgumentException for codes
 * outside 2 to 5, so an invalid code surfaces when a getter is first read, not at construction. As
 * a data class, its equals, hashCode and copy include the mutable vars.
 */
package com.sysator.cicada.tools.approval.create

import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.process.ApprovalProcessBean
import com.sysator.cicada.tools.finance.contract.create.ProjectInfo

/**
 * 创建审批所需参数
 */
data class ProjectOperationBean(
        val projectInfo: ProjectInfo,
        /**
         * 审批事件
         * 2 归档
         * 3 中止
         * 4 激活
         * 5 删除
         */
        val operation: Int,

        /**
         * 登记事由信息
         */
        var reasonInfo: ReasonInfo? = null,

        /**
         * 备注信息
         */
        var remark: String? = null,

        /**
         * 审批流程
         */
        var approvalProcessBean: ApprovalProcessBean? = null,

        /**
         * 附件
         */
        val files: ArrayList<FileBean> = arrayListOf()

) {
    /**
     * Recomputed on every read and never cached.
     */
    val operationName: String
        get() {
            return when (operation) {
                2 ->
                    "归档"
                3 ->
                    "中止"
                4 ->
                    "激活"
                5 ->
                    "删除"
                else -> {
                    throw IllegalArgumentException("没有该类型的审批")
                }
            }
        }


    /**
     * Archive (2) keeps 2. Suspend, activate and delete (3, 4, 5) all map to 3. Example: operation
     * 5 gives 3.
     */
    val approvalTypeForProcess: Int
        get() {
            return when (operation) {
                2 -> {
                    2
                }
                3,
                5,
                4 -> {
                    3
                }
                else -> {
                    throw IllegalArgumentException("没有该类型的审批")
                }
            }
        }

    /**
     * Uses a separate numbering: 2→3, 3→2, 4→1, 5→4. Example: activate (4) yields status 1.
     */
    val projectStatus: Int
        get() {
            return when (operation) {
                2 -> {
                    3
                }
                3 -> {
                    2
                }
                4 -> {
                    1
                }
                5 -> {
                    4
                }
                else -> {
                    throw IllegalArgumentException("没有该类型的审批")
                }
            }
        }

    /**
     * Returns the code unchanged for 2 to 5. Its only effect is rejecting other codes.
     */
    val typeForProjOperation: Int
        get() {
            return when (operation) {
                2 -> {
                    2
                }
                3 -> {
                    3
                }
                4 -> {
                    4
                }
                5 -> {
                    5
                }
                else -> {
                    throw IllegalArgumentException("没有该类型的审批")
                }
            }
        }
}
