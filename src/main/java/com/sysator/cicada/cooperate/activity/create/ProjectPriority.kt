/*
 * Ranks project urgency, pairing each display label with a numeric level from 1 to 3.
 */
package com.sysator.cicada.cooperate.activity.create

enum class ProjectPriority(val priority: String, val value: Int) {
    /**
     * 普通
     */
    NORMAL("普通", 1),

    /**
     * 紧急
     */
    IMPORTANT("紧急", 2),

    /**
     * 非常紧急
     */
    EMERGENT("非常紧急", 3)
}
