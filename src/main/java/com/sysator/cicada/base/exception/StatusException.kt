package com.sysator.cicada.base.exception

/**
 * A state the list reports by its status view rather than as an error (see the lawcase list
 * presenters).
 */
class StatusException(code: Int, message: String = "") : CicadaException(code, message)
