/*
 * A dialog click listener whose onClick ignores every button and does nothing.
 */
package com.sysator.cicada.todo.task

import android.content.DialogInterface

internal object PopWindowNoOpClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
