/*
 * Runs runtime permission requests for a FragmentActivity through a view-less delegate fragment
 * kept under the tag "permission". If everything is already granted, request calls back at once.
 * Otherwise it shows PermissionDescDialog and adds or reuses the delegate, then hands the request
 * to AndPermission. The delegate reports only grants. It opens SettingDialog when a denial is
 * permanent, and in both outcomes dismisses the explanation dialog by its tag, so that tag must
 * match the one used in request.
 */
package com.sysator.cicada.utils

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Space
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.yanzhenjie.permission.Action
import com.yanzhenjie.permission.AndPermission

/**
 * 动态权限申请帮助类
 */
object PermissionHelper {

    /**
     * There is no failure method, so a caller whose request is denied receives no call.
     */
    interface PermissionCallback {
        fun onSuccess()
    }

    /**
     * Gives AndPermission a fragment to run the request from; its view is an empty Space.
     */
    class PermissionDelegate : Fragment() {

        /**
         * Replaced on every request, so a reused delegate answers only the most recent caller.
         */
        private lateinit var callback: PermissionCallback

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return Space(activity)
        }

        internal fun request(callback: PermissionCallback, vararg permissions: String) {
            this.callback = callback
            // When the fragment is not attached nothing is requested, so neither the callback nor
            // dismissDesc runs.
            if (isAdded && !isDetached) AndPermission.with(this).runtime()
                .permission(arrayOf(*permissions))
                .onGranted(object : Action<List<String>> {
                    override fun onAction(data: List<String>?) {
                        callback.onSuccess()
                        dismissDesc()
                    }
                })
                .onDenied(object : Action<List<String>> {
                    override fun onAction(data: List<String>?) {
                        // Only when the library reports the denied permissions as always denied
                        // does the user get SettingDialog; an ordinary denial just closes the
                        // explanation.
                        if (AndPermission.hasAlwaysDeniedPermission(this@PermissionDelegate, data)) {
                            activity?.let { SettingDialog(it).show() }
                        }
                        dismissDesc()
                    }
                })
                .start()
        }

        /**
         * State loss is allowed because the permission result can arrive after the activity has
         * saved its state.
         */
        private fun dismissDesc() {
            val fragmentActivity = activity as FragmentActivity
            val dialog = fragmentActivity.supportFragmentManager.findFragmentByTag("PermissionDescDialog")
            (dialog as? DialogFragment)?.dismissAllowingStateLoss()
        }

    }


    /**
     * 判断是否已经获取对应权限
     */
    fun hasPermission(context: Context, vararg permissions: String): Boolean {
        return AndPermission.hasPermissions(context, *permissions)
    }

    /**
     * 通过委托fragment发起权限申请，返回结果在委托fragment中回调。
     * 调用该方法时，需同时添加一个委托fragment处理申请结果
     */
    fun request(activity: FragmentActivity, callback: PermissionCallback, vararg permission: String) {
        // When everything is already granted, neither the dialog nor the delegate is created.
        if (hasPermission(activity, *permission)) {
            callback.onSuccess()
            return
        }

        // The dialog is shown first, so the explanation stays visible while the system prompt is
        // up.
        PermissionDescDialog.newInstance(permission.toList().toTypedArray())
            .show(activity.supportFragmentManager, "PermissionDescDialog")

        val fm = activity.supportFragmentManager
        // Reusing the tagged delegate avoids stacking fragments. runOnCommit delays the request
        // until the add is committed, because request does nothing while isAdded is false.
        val fragment = fm.findFragmentByTag("permission") ?: PermissionDelegate()
        if (!fragment.isAdded) {
            fm.beginTransaction().add(fragment, "permission")
                .runOnCommit { (fragment as PermissionDelegate).request(callback, *permission) }
                .commit()
        } else {
            (fragment as PermissionDelegate).request(callback, *permission)
        }
    }

}
