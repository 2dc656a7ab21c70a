package com.sysator.cicada.bean

/**
 * Sealed, so a when over its subclasses can be exhaustive without else.
 */
sealed class FilterItem
