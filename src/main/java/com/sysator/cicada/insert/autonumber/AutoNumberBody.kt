package com.sysator.cicada.insert.autonumber

import com.google.gson.annotations.SerializedName

/**
 * @param type 原始的type
 */
data class AutoNumberBody(@SerializedName(value = "has_auto_number")
                          var type: Boolean)
