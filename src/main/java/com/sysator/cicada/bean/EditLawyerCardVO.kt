/*
 * Holds lawyer card text fields, all nullable strings defaulting to null. It is Serializable so
 * whole instances can be serialized.
 */
package com.sysator.cicada.bean

import java.io.Serializable

data class EditLawyerCardVO(
    /** 职位 */
    var position: String? = null,
    /** 执业律所 */
    var lawFirm: String? = null,
    /** 律师电话 */
    var lawyerPhone: String? = null,
    /** 律师地址 */
    var address: String? = null,
    var workYear: String? = null,
    /** 擅长领域 */
    var domain : String? = null,
    /** 律师介绍 */
    var intro : String? = null
): Serializable
