/*
 * Gives the throwable to each handler in list order and stops at the first one that returns true.
 * DefaultExceptionHandler sits last and always returns true, so every throwable ends up handled.
 */
package com.sysator.cicada.base.exception

import android.app.Activity

/**
 * 依次交给各处理器，直到有一个处理了该异常
 */
object ExceptionHandler : IExceptionHandler {
  private var handlers =
    arrayListOf<IExceptionHandler>(
      PermissionExceptionHandler(),
      ProjectDeleteExceptionHandler(),
      SocketExceptionHandler(),
      HttpExceptionHandler(),
      DefaultExceptionHandler()
    )

  override fun handle(activity: Activity, t: Throwable?): Boolean {
    return handlers.any { it.handle(activity, t) }
  }
}
