/*
 * Carries a single directory id, which is empty when none is given.
 */
package com.sysator.cicada.bean

import androidx.annotation.Keep

@Keep
data class RootDirectoryBean(
    val id: String = "",
)
