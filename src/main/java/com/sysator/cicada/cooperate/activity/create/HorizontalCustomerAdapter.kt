/*
 * Declares HorizontalCustomerAdapter as an empty class with no members or body.
 */
package com.sysator.cicada.cooperate.activity.create

class HorizontalCustomerAdapter
