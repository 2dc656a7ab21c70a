package com.sysator.cicada.bean

/**
 * Sealed, so a when over its subclasses can be exhaustive without else.
 */
sealed class FilterItem() {
    /** NormalFilter passes null here; the value is not kept. */
    constructor(@Suppress("UNUSED_PARAMETER") none: Any?) : this()
}
