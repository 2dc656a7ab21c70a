/*
 * Declares four callbacks, each taking a float offset, that TransformerFragment fans out to its
 * views.
 */
package com.sysator.cicada.guide

interface Transformer {
    fun openEnter(offset: Float)
    fun openExit(offset: Float)
    fun closeEnter(offset: Float)
    fun closeExit(offset: Float)
}
