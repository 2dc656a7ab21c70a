package com.sysator.cicada.tools.customer

/** Who can see a customer ("show_range"): the share-scope sheet lists them in this order from 1. */
enum class CustomerShowRange(val index: Int, val label: String) {
    PRIVATE(1, "不共享"),
    TEAM(2, "团队"),
    OFFICE(3, "律所")
}
