/*
 * Keeps the permissions of at most three projects in an LRU cache keyed by project id; each lookup
 * counts as a use, and an unknown project reads as no permission.
 */
package com.sysator.cicada.base.permission

import android.util.LruCache

/**
 *@ClassName:Permissions
 *@Description:管理三个最近登录项目的权限
 */
object Permissions : LruCache<String, ProjectPermission>(3) {
    var projectId = ""

    fun hasWritePermission(projectId: String, code: String): Boolean {
        return get(projectId)?.hasWritePermission(code) ?: false
    }

    fun hasReadPermission(projectId: String, code: String): Boolean {
        return get(projectId)?.hasReadPermission(code) ?: false
    }

    fun setStatus(projectId: String, status: Int) {
        get(projectId)?.status = status
    }

    fun shouldToast(projectId: String): Boolean {
        val status = get(projectId)?.status
        // A missing project gives a null status, which matches none of the three, so it returns
        // true.
        return status != 6&&status != 2&&status != 3
    }
}
