/*
 * Carries one optional image URL, which is null when the JSON lacks publicity_image.
 */
package com.sysator.cicada.bean

import com.google.gson.annotations.SerializedName

data class FestivalImageConfig(
    /**
     * 宣传图片（备注：json转化才是key，配置配置需用下划线写  publicity_image）
     */
    @SerializedName(value = "publicity_image")
    val imageUrl: String?
)
