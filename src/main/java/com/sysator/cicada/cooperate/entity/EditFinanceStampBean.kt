/*
 * Holds the editable values of a seal record, including its type, number and date, with every
 * property null until it is set.
 */
package com.sysator.cicada.cooperate.entity

import java.util.ArrayList

class EditFinanceStampBean {
    var approveProcessId: String? = null
    var newFiles: ArrayList<String>? = null
    var userId: String? = null
    var sealDate: String? = null
    var deleteFiles: ArrayList<String>? = null
    var sealTypeId: String? = null
    var remark: String? = null
    var sealType: String? = null
    var sealNoId: String? = null
    var projectId: String? = null
    var sealNo: String? = null
    /**
     * sealCount is the only numeric field.
     */
    var sealCount: Int? = null
    var sealId: String? = null
}
