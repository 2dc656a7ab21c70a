/*
 * Adapts a Kotlin lambda to DialogInterface.OnClickListener, passing the dialog and clicked index
 * straight through.
 */
package com.sysator.cicada.lawcase.file.list

import android.content.DialogInterface

class DialogClickListener(private val function: (DialogInterface, Int) -> Unit) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) = function(dialog, which)

}
