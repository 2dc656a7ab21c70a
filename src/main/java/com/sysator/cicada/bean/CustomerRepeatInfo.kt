/*
 * Carries contact, phone, user and organisation names mapped from snake_case JSON keys. Every
 * field is nullable and defaults to null.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class CustomerRepeatInfo (
    @SerializedName("contact_name")
    var contactName: String? = null,
    @SerializedName("contact_phone")
    var contactPhone: String? = null,
    @SerializedName("user_name")
    var userName: String? = null,
    @SerializedName("org_name")
    var orgName: String? = null
)
