/*
 * Adapts a Kotlin lambda to Runnable, invoking it on each run() call.
 */
package com.sysator.cicada.view.popupwindow

@Suppress("JoinDeclarationAndAssignment")
internal class RunnableWrapper(private val function: () -> Unit): Runnable {

    override fun run() {
        function.invoke()
    }
}
