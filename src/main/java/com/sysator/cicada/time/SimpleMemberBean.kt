/*
 * Plain value holder pairing an id and a name with a workforce flag.
 */
package com.sysator.cicada.time

data class SimpleMemberBean(
    val id: String,
    val name: String,
    val workforce: Boolean

)
