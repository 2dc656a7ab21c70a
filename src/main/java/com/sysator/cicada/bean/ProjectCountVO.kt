/*
 * Holds four integer project counts, all required at construction.
 */
package com.sysator.cicada.bean

import java.io.Serializable

data class ProjectCountVO(
    val activeProjectCount: Int,
    val closeProjectCount: Int,
    val preparativeProjectCount: Int,
    val followProjectCount: Int,
) : Serializable
