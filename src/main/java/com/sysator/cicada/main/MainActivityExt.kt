package com.sysator.cicada.main

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.case_.CaseSourceFrag
import com.sysator.cicada.lawcase.list.TabsFragment
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.cooperate.activity.projecttab.ProjectTabFragment
import com.sysator.cicada.home.HomeFragment
import com.sysator.cicada.todo.calendar.new_.CalendarFragment
import com.sysator.cicada.tools.ToolsFragment

/**
 * The five tabs in position order: home, calendar, project, case source, tools. The project tab is
 * the legacy TabsFragment for a firm not on the cooperate version.
 */
internal fun MainActivity.createFragments(): Array<Fragment> = arrayOf(
        HomeFragment(),
        CalendarFragment(),
        if (SessionProvider.get().isCooperateVersion) ProjectTabFragment.newInstance() else TabsFragment.newInstance(),
        CaseSourceFrag(),
        ToolsFragment.newInstance()
)

/**
 * Shown to trial accounts instead of the case-source tab; the positive button dials the service
 * number.
 */
internal fun MainActivity.createCallDialog(): SimpleMessageDialog =
        SimpleMessageDialog.newInstance("温馨提示", "您还未购买精准案源服务，暂时无法查看案源，购买后即可享受案源服务。", "立即联系", "稍后联系")
                .setOnClickListener(DialogInterface.OnClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:13800000000")))
                    }
                })

/**
 * The trial AlarmDialog at start has no booking button, so only its dismissal reaches this
 * listener, and nothing follows from it.
 */
internal val MainActivity.popWindowClickListener: DialogInterface.OnClickListener
    get() = DialogInterface.OnClickListener { _, _ -> }
