/*
 * Refreshes the main screen's header avatar from session values, without any request, whenever the
 * broadcast it is registered for arrives.
 */
package com.sysator.cicada.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.utils.glide.loadAvatar

/**
 * "onAvatarChanged": reloads the header avatar from the session.
 */
class MainReceiver(private val activity: MainActivity) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val session = SessionProvider.get()
        // A MemberBean is built from the session's id, name, avatar and colour flag so that
        // loadAvatar can draw it.
        loadAvatar(activity.findViewById(R.id.iftAvatar),
                MemberBean(id = session.userId, username = session.userName, avatar = session.avatar, colorFlag = session.colorFlag), false)
    }
}
