/*
 * Callback that receives a project's new integer status when it changes.
 */
package com.sysator.cicada.lawcase

interface OnProjectStatusChangedListener {
    fun onStatusChanged(newStatus: Int)
}
