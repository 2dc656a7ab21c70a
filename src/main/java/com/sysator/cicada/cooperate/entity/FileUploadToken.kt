/*
 * Holds six nullable string fields, each defaulting to null, so it can be built with no arguments.
 */
package com.sysator.cicada.cooperate.entity

data class FileUploadToken(
    var accessId: String? = null,
    var callBack: String? = null,
    var policy: String? = null,
    var signature: String? = null,
    var uniqueId: String? = null,
    var uploadUrl: String? = null
)
