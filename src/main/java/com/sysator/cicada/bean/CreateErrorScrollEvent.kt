/*
 * Carries a float dy and the CreateErrorType that reported it.
 */
package com.sysator.cicada.bean

data class CreateErrorScrollEvent(
    val dy: Float,
    val from: CreateErrorType,
)
