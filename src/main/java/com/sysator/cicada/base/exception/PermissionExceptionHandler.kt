/*
 * Handles Http401Exception by mapping its code to a reaction: switching to visitor mode, logging
 * out, a no-permission notice, a forced-update dialog, a remote-login dialog, an expiry toast, or
 * an alarm dialog that can book an appointment. Any other throwable returns false so the chain
 * continues, while every Http401Exception is claimed, even one with an unlisted code. Logging out
 * clears the push aliases, the IM session, the token and the session, then opens the login screen.
 * The dialog branches cast the activity to FragmentActivity, so they need one.
 */
package com.sysator.cicada.base.exception

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.sysator.cicada.R
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.login.visitor.VisitorActivity
import com.sysator.cicada.push.AliPush
import com.sysator.cicada.service.ProjectService
import com.sysator.cicada.showNoPermission
import com.sysator.cicada.tools.operateguide.OperateGuideActivity
import com.sysator.cicada.utils.ActivitySaver
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.MessageWithActionDialog
import com.sysator.cicada.view.dialog.AlarmDialog

import io.reactivex.subscribers.DisposableSubscriber

import org.json.JSONException
import org.json.JSONObject

/**
 * 客户端权限异常处理handler
 */
class PermissionExceptionHandler : IExceptionHandler {

  companion object {
    /**
     * Kept in the companion so every handler instance shares one flag. It is set once the
     * forced-update dialog is shown and cleared when either of its buttons is pressed.
     */
    var isDialogShowing = false

    var isOverDueDialogShowing = false
  }

  override fun handle(activity: Activity, t: Throwable): Boolean {
    if (t !is Http401Exception) {
      return false
    }

    // Codes not listed here take no action but still return true.
    when (t.code) {
      90012 -> {
        // Marks the session as a visitor before the task is cleared and the visitor screen opens.
        SessionProvider.get().update("isVisitor", true)
        turnToVisitorActivity(activity)
      }
      90000, 90001, 90002, 90003, 90007 -> {
        // 如果该错误发生在登陆页，则使其在登陆页停留并显示该错误
        if (activity !is LoginActivity) {
          logout(activity)
        }
      }
      90004, 90005 -> showNoPermission(activity)
      90006 -> {
        ToastUtils.showToast("账号锁定：离职或账户到期")
        // 如果该错误发生在登陆页，则使其在登陆页停留并显示该错误
        if (activity !is LoginActivity) {
          logout(activity)
        }
      }
      90022 -> {
        if (activity !is LoginActivity) {
          // Passes true as show90022Error to logout, which forwards it to LoginActivity.open.
          logout(activity, true)
        }
      }
      91000 -> { // 客户端强更
        // Stops a second forced-update dialog from stacking while one is already open.
        if (!isDialogShowing) {
          with(SimpleMessageDialog.newInstance("法蝉6.0全面进化中...",
              "系统正在升级，页面不可操作\n主要升级模块为：项目模块、审批模块、利益冲突检索模块",
              positive = "确定", negative = "了解更多")) {
            // The dialog can't be cancelled, so the user can only leave it by a button, and both
            // buttons clear isDialogShowing.
            isCancelable = false
            setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
              when (which) {
                DialogInterface.BUTTON_POSITIVE -> // 点击确定
                {
                  logout(activity)
                }
                DialogInterface.BUTTON_NEGATIVE -> // 点击了解更多
                {
                  // 跳转至操作指引
                  activity.startActivity(OperateGuideActivity.createIntent(activity))
                }
              }
              isDialogShowing = false
            })
            // Needs a FragmentActivity, because the cast throws on any other activity.
            show((activity as FragmentActivity).supportFragmentManager,
                SimpleMessageDialog::class.java.simpleName)
          }
          isDialogShowing = true
        }
      }
      90008 -> {
        // Cancel is disabled and the single button logs out, so the user must acknowledge before
        // leaving.
        val dialog = MessageWithActionDialog.newInstance("您的账号在另一地点登录，您被迫下线。如果这不是您本人的操作，那么您的密码很可能已经泄露，建议您尽快修改密码。",
            "确定", Gravity.START)
        dialog.isCancelable = false
        dialog.setOnClickListener(
            DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
              logout(activity)
            })
        dialog.show((activity as FragmentActivity).supportFragmentManager, "异地登录")
      }
      90024 -> {
        // Passes the raw response body, because its info object decides whether the alarm dialog
        // appears.
        initAlarmDialog(activity, t.responseBody)
      }
      90025 -> {
        // Falls back to a string resource when the server sent no errorMessage.
        ToastUtils.showToastL(t.errorMessage?: activity.getString(R.string.account_already_expired_data))
      }
    }
    return true
  }

  /**
   * 初始化对话框
   */
  private fun initAlarmDialog(activity: Activity, responseBody: String) {
    // Index 0 holds book_status and index 1 holds user_id; each is "-1" when absent or
    // unparseable.
    val jsonObjectStatus = getJsonObjectStatus(responseBody)
    // Shown only when both fields were found and the activity can host a dialog fragment. For
    // example, a body without info yields ["-1", "-1"], so nothing is shown.
    if (jsonObjectStatus[0] != ("-1") && jsonObjectStatus[1] != ("-1") &&
        activity is FragmentActivity) {
      // Declared before it is assigned so the click listener, built in the same expression, can
      // refer back to the dialog once it exists.
      var alarmDialog: AlarmDialog? = null
      // The second argument to setOnClickListener is true whenever book_status is anything but
      // "0".
      alarmDialog = AlarmDialog.newInstance()
        .setOnClickListener(DialogInterface.OnClickListener { _, which ->
          when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
              // Index 1 holds the parsed user_id, which immediatelyAppointment sends as user_id.
              val status = jsonObjectStatus[1]
              immediatelyAppointment(status,
                object : DisposableSubscriber<Boolean>() {
                  override fun onNext(t: Boolean?) {
                    // 仅在预约结果不为失败时更新对话框
                    if (t != false && alarmDialog != null) {
                      // If the dialog has no view any more, the update is skipped.
                      val view = alarmDialog!!.baseView ?: return
                      alarmDialog!!.isAppointment = true
                      view.findViewById<TextView>(R.id.tvScanCode).apply {
                        visibility = View.GONE
                      }
                      view.findViewById<TextView>(R.id.tvContent).apply {
                        text = "尊敬的用户\n您的试用账号已到期\n若需要继续使用\n请联系法蝉客服咨询购买！"

                      }
                      // The button stays visible but is disabled and greyed, and is labelled with
                      // the success text.
                      view.findViewById<TextView>(R.id.btnAppointment).apply {
                        visibility = View.VISIBLE
                        isSelected = false
                        isClickable = false
                        setTextColor(ContextCompat.getColor(context,
                            R.color.color75829B))
                        text = alarmDialog!!.getString(R.string.appointment_success)
                      }
                    }
                  }

                  override fun onError(t: Throwable?) {
                    t?.message?.let {
                      ToastUtils.showToast(it)

                    }
                  }

                  override fun onComplete() {}
                })
            }
          }
          // A second when on the same which value, so only the negative button reaches this logout
          // path.
          when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
              if (activity !is LoginActivity) {
                // Runs the logout steps 200 ms later on the decor view. Unlike logout, it skips
                // the isLoginActivityTop check and passes no 90022 flag.
                activity.window.decorView.postDelayed({
                  AliPush.cleanAllAlias()
                  IMHelper.getInstance().exitIm()
                  TokenProvider.get().clear()
                  SessionProvider.get().clear()
                  LoginActivity.open(activity)
                  if (activity !is LoginActivity) {
                    activity.finish()
                  }

                }, 200)
              }
            }
          }
        }, jsonObjectStatus[0] != ("0"))
      // Shown with a null tag.
      alarmDialog?.show((activity).supportFragmentManager, null)
    }
  }

  /**
   * 解析
   */
  private fun getJsonObjectStatus(responseBody: String?): ArrayList<String> {
    // These defaults are returned when the body is null, is not JSON, or lacks info, and each
    // field keeps its default when it is missing.
    var status = "-1"
    var userId = "-1"
    if (responseBody != null) {
      try {
        val jsonObject = JSONObject(responseBody)
        if (jsonObject.has("info")) {
          val info = jsonObject.getJSONObject("info")

          // getString coerces non-string values, so a numeric user_id of 42 becomes "42".
          userId = if (info.has("user_id")) info.getString("user_id") else "-1"
          try {
            // If this read fails, the user_id already read is kept and status stays "-1".
            status = if (info.has("book_status")) info.getString("book_status") else "-1"
          } catch (e: JSONException) {
            e.printStackTrace()
            return arrayListOf(status, userId)
          }
        }
      } catch (e: JSONException) {
        e.printStackTrace()
        return arrayListOf(status, userId)
      }
    }
    return arrayListOf(status, userId)
  }

  //立即预约
  internal fun immediatelyAppointment(userId: String,
                                      subscriber: DisposableSubscriber<Boolean>) {
    // Posts user_id and maps the response to a Boolean through HttpCodeBooleanFun. It then applies
    // SchedulersTransformer before the result reaches the caller's subscriber.
    ServiceFactory.create(ProjectService::class.java)
      .immediateAppointment(hashMapOf("user_id" to userId))
      .map(HttpCodeBooleanFun())
      .compose(SchedulersTransformer())
      .subscribe(subscriber)
  }

  //跳转游客页面
  private fun turnToVisitorActivity(activity: Activity) {
    AliPush.cleanAllAlias()
    IMHelper.getInstance().exitIm()
    val intent = Intent(activity, VisitorActivity::class.java)
    // CLEAR_TASK with NEW_TASK empties the back stack, so the visitor screen becomes the task
    // root.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    activity.startActivity(intent)
  }

  //退出登陆
  fun logout(activity: Activity, show90022Error: Boolean = false) {
    // Skipped entirely when the login screen is already on top, so repeated 401 errors don't open
    // it twice.
    if (!ActivitySaver.isLoginActivityTop()) {
      AliPush.cleanAllAlias()
      IMHelper.getInstance().exitIm()
      TokenProvider.get().clear()
      SessionProvider.get().clear()
      LoginActivity.open(activity, show90022Error)

      // The login activity itself is left open, since it is the destination.
      if (activity !is LoginActivity) {
        activity.finish()
      }
    }
  }

  //退出/注销时清空所有数据和Activity
  fun logoutAndExit() {
    // Does the same clearing as logout but without the login-screen check or any navigation; the
    // activities are finished through ActivitySaver instead.
    AliPush.cleanAllAlias()
    IMHelper.getInstance().exitIm()
    TokenProvider.get().clear()
    SessionProvider.get().clear()
    ActivitySaver.finishActivities()
  }
}
