/*
 * Payment record filled by Gson, with each field defaulted when absent. The nullable amount string
 * is parsed by the presenter, and the other fields carry files, the approval process, records and
 * detail lines.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.bean.FileBean
import com.sysator.cicada.tools.finance.pay.FormatPayDetail
import com.sysator.cicada.tools.finance.stamp.create.RecordInfo

class PayInfo(
    val id: String = "",
    override var status: Int = 0,
    @SerializedName("expend_money")
    val amount: String? = null,
    @SerializedName("project_id")
    val projectId: String? = null,
    @SerializedName("create_time")
    val createTime: String? = null,
    @SerializedName("expend_name")
    val expendUserName: String? = null,
    @SerializedName("file_list")
    val files: ArrayList<FileBean> = arrayListOf(),
    @SerializedName("approve_process")
    val approvalProcessBean: String? = null,
    @SerializedName("record")
    val records: ArrayList<RecordInfo> = arrayListOf(),
    @SerializedName("expend_detail_list")
    val expendDetailList: List<FormatPayDetail> = arrayListOf(),
) : Pay() {
    /**
     * The list name is the payer's name, falling back to "无" when the name is null.
     */
    override fun fname(): String = expendUserName ?: "无"
}
