/*
 * A stateless click handler that opens the input method on the clicked view.
 */
package com.sysator.cicada.lawcase.group.details.search

import android.view.View
import com.sysator.cicada.openInputMethod

internal object OpenSearchInputMethodOnClick : (View) -> Unit {
    override fun invoke(it: View) =  it.openInputMethod()
}
