package com.sysator.cicada.bean

/**
 * 介绍人信息
 */
data class CaseIntroducerBean (
    var head_image:String?="",
    var id:String?="",
    var introduce:String?="",
    var name:String?="",
    var photo:String?="",
    var position:List<String>? = emptyList(),
    var qr_code:String?=""
)
