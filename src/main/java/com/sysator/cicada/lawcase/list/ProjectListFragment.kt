package com.sysator.cicada.lawcase.list

/**
 * A top-level var holds a single value shared by every fragment instance in the process.
 */
var needRefreshByCreate: Boolean = false
