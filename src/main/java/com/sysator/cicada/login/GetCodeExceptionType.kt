package com.sysator.cicada.login

/**
 * Body of a failed code request; only the server message is read.
 */
data class GetCodeExceptionType(val message: String? = null)
