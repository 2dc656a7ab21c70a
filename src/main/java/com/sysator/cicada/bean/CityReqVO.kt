package com.sysator.cicada.bean

import java.io.Serializable

/**
 * Both codes may be null; nothing here requires either to be set.
 */
data class CityReqVO(
    val proCode: String? = null,
    val cityCode: String? = null
) : Serializable {
    /** The cities of a province are asked for by its code. */
    constructor(parentCode: String?) : this(proCode = parentCode)
}
