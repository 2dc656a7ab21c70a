/*
 * A no-argument action whose invocation does nothing.
 */
package com.sysator.cicada.cooperate.activity.projecttask

private object InitViewAction : Function0<Unit> {
    override fun invoke() {}
}
