package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

/**
 * A project group offered in the project filter.
 */
data class GroupFilter(
    @SerializedName(value = "label_id", alternate = ["id"])
    var id: String = "",
    @SerializedName(value = "label_name", alternate = ["name"])
    var name: String = ""
) : FilterItem()
