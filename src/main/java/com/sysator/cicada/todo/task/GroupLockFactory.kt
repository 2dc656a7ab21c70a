/*
 * Creates a new SwipeLayout.GroupLock on every call, never reusing one.
 */
package com.sysator.cicada.todo.task

import com.sysator.cicada.view.SwipeLayout

internal object GroupLockFactory : () -> SwipeLayout.GroupLock {
    override fun invoke(): SwipeLayout.GroupLock = SwipeLayout.GroupLock()
}
