/*
 * Gson-mapped holder for the has_lawsuit flag plus an isFlag field.
 */
package com.sysator.cicada.lawcase.list

import com.google.gson.annotations.SerializedName

class LawFirmAndTeam{
    @SerializedName("has_lawsuit")
    @get:JvmName("hasLawFirm")
    var hasLawFirm = false
    var isFlag = false
}
