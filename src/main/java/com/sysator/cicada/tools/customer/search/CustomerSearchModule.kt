/*
 * Module for customer search. It declares no members of its own.
 */
package com.sysator.cicada.tools.customer.search

class CustomerSearchModule : CustomerSearchContract.Module {



}
