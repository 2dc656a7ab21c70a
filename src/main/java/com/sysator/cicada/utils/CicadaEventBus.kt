/*
 * Thin wrapper that sends every post, register and unregister call to the one default
 * simple-eventbus instance, so all callers share a single bus.
 */
package com.sysator.cicada.utils

import org.simple.eventbus.EventBus

object CicadaEventBus {

    fun send(event: Any) {
        EventBus.getDefault()
            .post(event)
    }

    fun register(subscribe: Any) {
        EventBus.getDefault().register(subscribe)
    }

    fun unregister(subscribe: Any) {
        EventBus.getDefault().unregister(subscribe)
    }

}
