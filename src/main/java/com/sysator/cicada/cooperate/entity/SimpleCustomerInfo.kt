package com.sysator.cicada.cooperate.entity

/**
 * A customer of a new project: id and name only.
 */
class SimpleCustomerInfo {
    var customerId: Long? = null
    var customerName: String? = null
}
