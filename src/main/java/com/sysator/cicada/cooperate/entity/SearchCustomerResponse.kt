/*
 * Holds a customer count and list, starting at 0 and a non-null empty list.
 */
package com.sysator.cicada.cooperate.entity

class SearchCustomerResponse {
    var count = 0
    var data : ArrayList<CustomerDetail> = ArrayList()

}
