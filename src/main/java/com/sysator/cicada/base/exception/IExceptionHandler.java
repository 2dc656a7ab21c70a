package com.sysator.cicada.base.exception;

import android.app.Activity;

/**
 * Implementations must not assume an activity, because it is null off the main thread.
 */
public interface IExceptionHandler {

    /**
     * @param activity : null means in a thread
     * @param e
     * @return had handled
     */
    boolean handle(final Activity activity, Throwable e);
}
