/*
 * Result of a room join or quit: either success or an ErrorMessage.
 */
package com.sysator.imlib;

import com.sysator.imlib.message.ErrorMessage;

public interface OperationCallback {

    void onSuccess();

    void onError(ErrorMessage errorMsg);
}
