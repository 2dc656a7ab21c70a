/*
 * Switches the customer form between organization and personal entry.
 */
package com.sysator.cicada.cooperate.activity.createcustomer

enum class CustomerTab {
    ORGANIZATION, PERSONAL
}
