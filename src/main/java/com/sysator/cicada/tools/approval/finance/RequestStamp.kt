package com.sysator.cicada.tools.approval.finance

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.approval.create.CaseNumberInfo

import java.util.ArrayList

/**
 * 签章
 * @property stampId [String]             印章Id
 * @property operationStatus [String]     操作状态
 * @property caseNumberInfo [CaseNumberInfo] 案号信息
 * @property remark [String]              备注
 * @property manageId [String]             类目ID
 * @property fileList [ArrayList<String>]              文件Id
 * @property files [ArrayList<FileBean>]                附件
 */
data class RequestStamp(
    @SerializedName("stamp_id")
    var stampId: String? = null,
    @SerializedName("operation_status")
    var operationStatus: String? = null,
    @SerializedName("stamp_number_info")
    var caseNumberInfo: CaseNumberInfo? = null,
    var remark: String? = null,
    @SerializedName("manage_id")
    var manageId: String? = null,
    @SerializedName("approval_file_list")
    var fileList: ArrayList<String> = arrayListOf(),
    var files: ArrayList<FileBean> = arrayListOf()
)
