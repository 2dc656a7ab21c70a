package com.sysator.cicada.lawcase.group

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.standin.FirmStatus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signs in at the login screen, which also stores the account's rights (CREATE_LABEL, DELETE_LABEL...); returns the main screen's intent. */
internal fun signInAtLoginScreen(): Intent {
    StandIn.server.setFirmStatus(FirmStatus.PAID)
    val login = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).putExtra("launcher", true)).setup().get()
    login.findViewById<EditText>(R.id.editPhoneValue).setText("13800138000")
    login.findViewById<EditText>(R.id.editPassword).setText("cicada2024")
    login.findViewById<View>(R.id.diftUserAgreement).performClick()
    login.findViewById<View>(R.id.btnLogin).performClick()
    StandIn.idle(1)
    return shadowOf(login).nextStartedActivity
}
