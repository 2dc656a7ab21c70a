/*
 * Base exception that carries an integer code alongside its message; StatusException extends it.
 */
package com.sysator.cicada.base.exception

open class CicadaException(val code: Int, message: String) : Exception(message)
