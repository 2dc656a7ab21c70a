package com.sysator.cicada.bean

import java.io.Serializable

/**
 * Both codes may be null; nothing here requires either to be set.
 */
data class CityReqVO(
    val proCode: String? = null,
    val cityCode: String? = null
) : Serializable
