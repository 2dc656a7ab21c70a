/*
 * Holds the parameters returned for one file upload, parsed by Gson and storable through Java
 * serialization. Each annotated field reads either its camelCase key or its snake_case alternate,
 * and because every parameter has a default, keys missing from the JSON keep those defaults.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * cookie has no annotation, so Gson matches it by its field name; being a var, it can also be set
 * after parsing.
 */
data class UploadCallbackBean(
    @SerializedName("host") val host: String = "",
    @SerializedName(value = "callBack", alternate = ["callback"]) val callback: String = "",           // 回调参数
    @SerializedName(value = "uniqueId", alternate = ["unique_id"]) val uniqueId: String = "",          // 文件唯一ID
    @SerializedName(value = "fileId", alternate = ["file_id"]) val fileId: String = "",              // 文件 ID
    @SerializedName(value = "fileType", alternate = ["file_type"]) val fileType: Int = 2,                 // 文件类型
    @SerializedName(value = "accessId", alternate = ["access_id"]) val accessId: String = "",
    @SerializedName("policy") val policy: String = "",
    @SerializedName("signature") val signature: String = "",              // 签名
    @SerializedName("expire") val expire: String = "",                   // 过期时间
    var cookie: String? = null,
    @SerializedName(value = "fileStorageType", alternate = ["file_storage_type"]) val fileStorageType: Int = 0,   // 存储类型
    @SerializedName(value = "fileUrl", alternate = ["file_url"]) val fileUrl: String = "",              // 文件地址
    @SerializedName("uploadUrl") val uploadUrl: String = "",              // 上传地址
) : Serializable
