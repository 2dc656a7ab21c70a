package com.sysator.cicada.view.popupwindow

/**
 * 因为 `Runnable` 是 `Java` 接口, 所以需要这个外观类来对 `Kotlin` Lambda 进行外观化.
 * @param function 运行的功能, 需要无参数且无返回值.
 */
class FunctionRunnable(
    private val function: () -> Unit
) : Runnable {
    /**
     * Each run calls the wrapped function once; its exceptions reach the caller.
     */
    override fun run() {
        function()
    }
}
