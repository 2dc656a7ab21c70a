/*
 * Wraps a single OfficeInfoBean under the field name url.
 */
package com.sysator.cicada.bean

data class OfficeUrl(
    val url: OfficeInfoBean
)
