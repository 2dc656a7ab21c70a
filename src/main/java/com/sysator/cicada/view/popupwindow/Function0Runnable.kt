/*
 * Adapts a Kotlin lambda to Runnable, discarding its return value.
 */
package com.sysator.cicada.view.popupwindow

class Function0Runnable(private val function: () -> Any?) : Runnable {
    override fun run() {
        function.invoke()
    }
}
