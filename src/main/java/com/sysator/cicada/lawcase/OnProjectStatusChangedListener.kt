package com.sysator.cicada.lawcase

/** A project tab that reacts when the project's status changes. */
interface OnProjectStatusChangedListener {
    fun onStatusChanged(newStatus: Int)
}
