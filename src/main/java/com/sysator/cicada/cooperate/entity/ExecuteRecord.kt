/*
 * Describes one execution entry with its files, remark, status and user, and maps the numeric
 * status to a color resource.
 */
package com.sysator.cicada.cooperate.entity

import com.sysator.cicada.R

import java.util.ArrayList

data class ExecuteRecord(
    var executeFile: ArrayList<OptionFile>? = null,
    var executeRemark: String? = null,
    var executeStatus: Int? = null,
    var executeStatusName: String? = null,
    var executeTime: String? = null,
    var headImage: String? = null,
    var name: String? = null,
    var userId: String? = null
) {
    /**
     * Exposes the same value as a property, and the JvmName keeps its getter from clashing with
     * getStatusColor() on the JVM.
     */
    val statusColor: Int @JvmName("statusColorProp") get() = getStatusColor()
    fun getStatusColor(): Int {
        // Status 1 and any other value, including null, map to blue, while 2 and 4 map to the safe
        // color and 3 and 5 to the serious color.
        return when (executeStatus) {
            1 -> {
                R.color.cooperate_color_fachan_blue
            }
            2, 4 -> {
                R.color.cooperate_color_safe
            }
            3, 5 -> {
                R.color.cooperate_color_serious
            }
            else -> {
                R.color.cooperate_color_fachan_blue
            }
        }
    }
}
