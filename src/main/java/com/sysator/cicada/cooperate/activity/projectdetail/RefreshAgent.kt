package com.sysator.cicada.cooperate.activity.projectdetail

/** A page that reloads its data when asked (project detail tabs, task center, todo). */
interface RefreshAgent {
    fun refresh(isLoading: Boolean = false)
}
