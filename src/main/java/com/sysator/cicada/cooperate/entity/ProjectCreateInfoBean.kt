/*
 * Holds the form data for adding a project, either new or preparatory as addType records. It
 * covers name, type, amount, time range, lawyers, customers, opposing parties, trial levels,
 * conflict answers and custom fields. Every field is nullable and starts as null, so readers must
 * handle unset values.
 */
package com.sysator.cicada.cooperate.entity

/**
 * 新建项目数据
 */
class ProjectCreateInfoBean {

    /**
     * Gives the codes used for addType and the conflict answers. HAS_CONFLICT and
     * HAS_CONFIRM_NO_CONFLICT both equal 1, so the value alone does not tell them apart.
     */
    companion object {
        //有利益冲突
        const val HAS_CONFLICT = 1
        //无利益冲突
        const val NO_CONFLICT = 2
        //已有利益冲突后，无利益冲突
        const val HAS_CONFIRM_NO_CONFLICT = 1

        //项目添加类型：新建项目
        const val ADD_TYPE_NEW = 1
        //预备项目
        const val ADD_TYPE_PRE = 2
    }


    var level: Int? = null
    //新建项目(1)/预备项目(2)
    var addType: Int? = null

    //项目名称
    var projectName: String? = null
    //项目类型
    var projectType: String? = null
    //项目类型名字
    var projectTypeName: String? = null
    //项目描述
    var projectDesc: String? = null
    //标的金额
    var amount: Double? = null
    //开始时间
    var startTime: String? = null
    //截止时间
    var endTime: String? = null
    //项目码
    var projectSn: String? = null
    //项目码id
    var projectSnId: String? = null

    //项目ID
    var projectId: String? = null

    /**
     * 精简版参与人
     */
    var primaryLawyers: ArrayList<String>? = null //主责任律师
    var lesserLawyers: ArrayList<String>? = null //协助律师
    var pioneerLawyers: ArrayList<String>? = null //项目负责人

    /**
     * 基本信息
     */
    //签呈单id
    var approvalprocessId: String? = null
    //审批文件id
    var approvalFileId: ArrayList<String>? = null
    //受托事项
    var entrustedMatter: String? = null
    //受托事项名字
    var entrustedMatterName: String? = null
    //委托人
    var customers: ArrayList<SimpleCustomerInfo>? = null
    //相对方
    var oppositeParty: ArrayList<String>? = null

    //审判级别
    var projectTrialList: ArrayList<SimpleTrailInfo>? = null

    //1有利益冲突)/2无利益冲突
    var confirmConflict: Int? = null

    //利益冲突/无利益冲突说明
    var profitConflict: Int? = null

    //自定义字段
    var customField: ArrayList<CustomField>? = null

}
