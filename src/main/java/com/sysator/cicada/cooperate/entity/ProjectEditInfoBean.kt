/*
 * Plain mutable holder for a project's editable details, including people lists, linked cases,
 * opposing parties and custom fields. Every property is nullable and starts as null, and the class
 * has no logic.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class ProjectEditInfoBean{
    /**
     * 项目id
     */
    var projectId:String?=null
    /**
     * 项目名称
     */
    var projectName:String?=null
    /**
     * 项目等级
     */
    var level:Int?=null
    /**
     * 起始时间
     */
    var startTime:String?=null
    /**
     * 预期时间
     */
    var endTime:String?=null
    /**
     * 负责人
     */
    var pioneers:ArrayList<String>?=null
    /**
     * Like pioneers, these lists stay null until assigned, so code that reads them must tell an
     * unset list apart from an empty one.
     */
    var primaryLawyers:ArrayList<String>?=null
    var lesserLawyers:ArrayList<String>?=null
    /**
     * 关联案件
     */
    var trialList: ArrayList<SimpleTrailInfo>?=null

    var amount:Double?=null
    /**
     * 项目简介
     */
    var projectDesc:String?=null
    /**
     * 项目编号
     */
    var projectSn:String?=null

    var projectSnId:String?=null
    /**
     * 系统预设
     */
    var entrustedMatter:String?=null
    /**
     * 自定义
     */
    var entrustedMatterName:String?=null
    /**
     * 对方当事人
     */
    var oppositeParty: ArrayList<String>?=null

    var customField: ArrayList<CustomField>? = null
}
