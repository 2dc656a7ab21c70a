/*
 * Immutable, covariant four-value tuple with data-class equality and destructuring.
 */
package com.sysator.cicada.tools.bigdata

data class Quadrant<out A, out B, out C, out D>(
    val first: A,
    val second: B,
    val third: C,
    val forth: D
)
