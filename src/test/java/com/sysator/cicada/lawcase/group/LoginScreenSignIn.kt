package com.sysator.cicada.lawcase.group

import android.content.Intent
import android.view.View
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.standin.FirmStatus
import com.sysator.cicada.submitLogin
import org.robolectric.Shadows.shadowOf

/** Signs in at the login screen, which also stores the account's rights (CREATE_LABEL, DELETE_LABEL...); returns the main screen's intent. */
internal fun signInAtLoginScreen(): Intent {
    StandIn.server.setFirmStatus(FirmStatus.PAID)
    val login = StandIn.openLogin()
    login.findViewById<View>(R.id.diftUserAgreement).performClick()
    login.submitLogin()
    return shadowOf(login).nextStartedActivity
}
