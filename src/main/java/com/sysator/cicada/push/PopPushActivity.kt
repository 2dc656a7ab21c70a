/*
 * Handles a tapped system notification and decides where to go from which app activities are
 * running. If the main, login or launcher screen is the base of a recent task, it jumps in place
 * through PushJump, except when the login screen is present. Otherwise it relaunches the app with
 * the payload as JSON. It finishes itself on every path.
 */
package com.sysator.cicada.push

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import com.alibaba.sdk.android.push.AndroidPopupActivity
import com.google.gson.GsonBuilder
import com.sysator.cicada.LauncherActivity
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.utils.LogUtils

/**
 *  推送通知打开时经过此Activity，根据页面存活情况进行跳转。
 */
class PopPushActivity : AndroidPopupActivity() {
    private val TAG = javaClass.simpleName + "lxd="


    override fun onSysNoticeOpened(title: String, summary: String, extMap: Map<String, String>) {
        LogUtils.e(TAG, "title: $title, content: $summary, extMap: $extMap")
        try {
            LogUtils.e(TAG, "isMainActivityLive=" + isExitStackActivity(this, MainActivity::class.java))
            // The login screen counts as running but suppresses the jump, so a user on the login
            // path is not sent into another page.
            if (isExitStackActivity(this, MainActivity::class.java) || isExitStackActivity(this, LoginActivity::class.java) || isExitStackActivity(this, LauncherActivity::class.java)) {
                /**
                 * 已有Activity实例存在则弹Activity，传自定义参数
                 */
                if (!isExitStackActivity(this, LoginActivity::class.java)) {
                    PushJump.instance.jump(this, extMap)
                }
            } else {
                /**
                 * Activity不存在，则重启应用进行跳转，传递自定义参数
                 */
                val intent = baseContext.packageManager.getLaunchIntentForPackage(packageName)
                // The payload is serialized with Gson and attached under MESSAGE_PUSH_KILLED for
                // the relaunched app to read; a null launch intent gets no extra.
                val msg = GsonBuilder().create().toJson(extMap)

                LogUtils.e(TAG, "通知封装后Json=$msg")

                intent?.putExtra("MESSAGE_PUSH_KILLED", msg)

                startActivity(intent)
            }
        } catch (e: Exception) {
            // On any exception the jump is tried directly as a fallback.
            e.printStackTrace()
            PushJump.instance.jump(this, extMap)
        } finally {
            // Runs on every path, so this activity never stays open.
            finish()
        }
    }

    companion object {

        /**
         * 判断当前拿到该实例的页面是否存活
         */
        fun isExitStackActivity(context: Context, cls: Class<*>): Boolean {
            // Returns false if the class does not resolve to an activity. Otherwise it compares it
            // with the base activity of at most 10 running tasks, so an activity that sits on a
            // task but is not its base is not found.
            val componentName = Intent(context, cls).resolveActivity(context.packageManager)
            if (componentName != null) {
                val manager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
                for (taskInfo in manager.getRunningTasks(10)) {
                    if (taskInfo.baseActivity == componentName) {
                        return true
                    }
                }
            }
            return false
        }
    }

}
