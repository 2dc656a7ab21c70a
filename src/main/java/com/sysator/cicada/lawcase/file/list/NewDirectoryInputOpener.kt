/*
 * Click listener that opens the soft keyboard on whichever view it is invoked with.
 */
package com.sysator.cicada.lawcase.file.list

import android.view.View
import com.sysator.cicada.openInputMethod

/**
 * 新建目录的输入开启器
 */
object NewDirectoryInputOpener : (View) -> Unit {
    override fun invoke(it: View) {
        it.openInputMethod()
    }
}
