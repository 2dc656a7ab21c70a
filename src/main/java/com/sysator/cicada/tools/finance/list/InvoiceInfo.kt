/*
 * Invoice record filled by Gson. Its amount stays a string for the presenter to parse, and its
 * name comes from InvoiceType built from the type code.
 */
package com.sysator.cicada.tools.finance.list

import com.google.gson.annotations.SerializedName
import com.sysator.cicada.tools.finance.invoice.InvoiceType

class InvoiceInfo : Invoice() {
    val id: String = ""
    @SerializedName("invoice_type")
    val type: String = ""
    @SerializedName("invoice_money")
    val amount: String = ""
    override var status: Int = 0

    override fun fname(): String = InvoiceType(type).name
}
