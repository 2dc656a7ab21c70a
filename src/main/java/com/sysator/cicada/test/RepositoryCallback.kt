/*
 * Callback for asynchronous repository results: onSuccess carries a value, and onError carries
 * nothing.
 */
package com.sysator.cicada.test

interface RepositoryCallback<T> {

    fun onSuccess(t: T)

    fun onError()
}
