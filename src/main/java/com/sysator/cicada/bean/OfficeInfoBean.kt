/*
 * Describes an office file to open, read from JSON: id, name, type, open URL, and an access token
 * whose time-to-live is a string.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class OfficeInfoBean(
    @SerializedName("file_id")
    val fileId: String,
    @SerializedName("file_name")
    val fileName: String,
    @SerializedName("file_type")
    val fileType: String,
    @SerializedName("open_url")
    val openUrl: String,
    @SerializedName("access_token")
    val accessToken: String,
    @SerializedName("access_token_ttl")
    val accessTokenTtl: String,
)
