/*
 * Lets a screen reload; isLoading is false when callers omit it.
 */
package com.sysator.cicada.cooperate.activity.projectdetail

interface RefreshAgent {
    fun refresh(isLoading: Boolean = false)
}
