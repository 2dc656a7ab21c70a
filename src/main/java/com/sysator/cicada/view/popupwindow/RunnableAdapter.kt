/*
 * Adapts a no-argument Kotlin lambda to Runnable, invoking it on each run.
 */
package com.sysator.cicada.view.popupwindow

class RunnableAdapter(private val function: () -> Unit) : Runnable {
    override fun run() {
        function.invoke()
    }
}
