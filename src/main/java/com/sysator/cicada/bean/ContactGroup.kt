/*
 * Contact group whose equality and hash use id only, ignoring name and count.
 */
package com.sysator.cicada.bean

data class ContactGroup(
    val id: Int = 0,
    val name: String = "",
    var count: Int = 0
) {
    override fun equals(other: Any?): Boolean = id == (other as? ContactGroup)?.id

    override fun hashCode(): Int = id

}
