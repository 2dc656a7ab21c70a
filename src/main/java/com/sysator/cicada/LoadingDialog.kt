package com.sysator.cicada

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar

/**
 * A spinner in a transparent dialog that back can close and outside taps cannot.
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }
}
