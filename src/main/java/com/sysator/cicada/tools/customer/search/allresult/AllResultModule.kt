/*
 * Implements AllResultContract.Module without adding any members.
 */
package com.sysator.cicada.tools.customer.search.allresult

class AllResultModule : AllResultContract.Module
