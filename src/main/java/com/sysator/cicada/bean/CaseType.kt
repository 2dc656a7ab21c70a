/*
 * Pairs a type string with a name; equal when both match.
 */
package com.sysator.cicada.bean

import java.io.Serializable

data class CaseType(val type: String, val name: String) : Serializable
