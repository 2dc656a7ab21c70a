/*
 * Holds the customer_id and status returned by a create-customer request.
 */
package com.sysator.cicada.tools.customer.create

data class CustomerId (val customer_id:String,val status:String)
