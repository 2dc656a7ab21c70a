/*
 * Gson-mapped legal document record; getLabels turns the raw label array into ordered display
 * tags, and readState is its only mutable field.
 */
package com.sysator.cicada.tools.bigdata

import com.google.gson.annotations.SerializedName

class LegalInfo(
        val id: String,
        val title: String,
        @SerializedName("xljb")
        val effect: String,
        val content: String,
        val label: Array<String>,
        var readState: Boolean = false
) {
    /**
     * Reads indexes 0, 1, 3, then 2, so label must hold at least four entries; empty entries are
     * skipped, and dashes in the last two become dots, e.g. "2019-10-01" yields "2019.10.01".
     */
    fun getLabels(): List<String> {
        val list = mutableListOf<String>()
        var label = this.label[0]
        if (label.isNotEmpty()) {
            list.add(label)
        }
        label = this.label[1]
        if (label.isNotEmpty()) {
            list.add(label)
        }
        val year = this.label[3].replace("-", ".")
        if (year.isNotEmpty()) {
            list.add(year)
        }
        label = this.label[2].replace("-", ".")
        if (label.isNotEmpty()) {
            list.add(label)
        }
        return list
    }
}
