package com.sysator.cicada.notification

import android.content.DialogInterface
import com.sysator.cicada.CicadaApp
import com.sysator.cicada.base.provider.CommonConfigProvider

internal class NotificationPrivacyDialogListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Agreeing stores the consent and starts the SDKs, as the launcher does; declining does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CommonConfigProvider.get().update("field_user_first_use_and_agree", true)
            CicadaApp.getMyApplicationContext().initSDKAfterPrivacyAgreedImmediately()
        }
    }
}
