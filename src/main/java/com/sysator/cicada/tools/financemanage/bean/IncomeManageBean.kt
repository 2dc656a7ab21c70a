/*
 * Holds one income record read from JSON, with SerializedName binding each property to its
 * snake_case key; the amount and times stay strings, while status is an integer.
 */
package com.sysator.cicada.tools.financemanage.bean

import com.google.gson.annotations.SerializedName

/**
 * Only id and status lack defaults, so Kotlin callers must always pass them; the rest fall back to
 * empty strings.
 */
data class IncomeManageBean(val id: String, @SerializedName("project_name")val projectName: String = "",
                            @SerializedName("income_money") val money: String = "",
                            @SerializedName("income_time")val incomeTime: String = "",
                            @SerializedName("manage_id")val manageId: String = "",
                            @SerializedName("project_id")val projectId: String = "",
                            @SerializedName("status")val status: Int,
                            @SerializedName("approval_ctime")val approvalTime: String = "",
                            @SerializedName("head_image")val headImage: String ="", @SerializedName("creator_name")val userName: String ="", @SerializedName("creator")val userId: String =""
)
