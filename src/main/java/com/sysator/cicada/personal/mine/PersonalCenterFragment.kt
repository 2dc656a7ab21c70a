/*
 * Shows the signed-in user's profile and sends each menu entry to its own screen. The avatar and
 * name edits start activities for a result, and onActivityResult passes the returned name or image
 * path to the presenter. The results come back through the contract's View methods. Hidden-state
 * changes go to the presenter as well. Logout goes through a bottom action sheet that clears the
 * push alias, the IM session, the token and the session before it opens the login screen.
 */
package com.sysator.cicada.personal.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.bean.MemberBean
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.bean.VersionBean
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.personal.account.AccountAndSafetyActivity
import com.sysator.cicada.personal.feedback.FeedbackActivity
import com.sysator.cicada.personal.view.AboutActivity
import com.sysator.cicada.personal.view.UpdateNameActivity
import com.sysator.cicada.push.AliPush
import com.sysator.cicada.setting.SettingAct
import com.sysator.cicada.tools.contact.upload.UploadActivity
import com.sysator.cicada.update.UpdateTimeUtils
import com.sysator.cicada.utils.PermissionHelper
import com.sysator.cicada.utils.SharedPreferenceUtils
import com.sysator.cicada.utils.glide.loadAvatar
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow

import kotlinx.android.synthetic.main.fragment_home_slide_menu.*

class PersonalCenterFragment : PresenterFragment<PersonalCenterPresenter>(), PersonalCenterContract.View {

  override fun getLayoutId() = R.layout.fragment_home_slide_menu

  override fun initView() {
    /** 点击更改头像 */
    iftAvatarPersonal.setOnClickListener {
     // Every occurrence of "/resize,m_fill,h_40,w_40" is removed from the session avatar URL
     // first, so "a.jpg/resize,m_fill,h_40,w_40" becomes "a.jpg". The result comes back under
     // REQUEST_UPDATE_AVATAR.
     startActivityWithTransition(UploadActivity.open(activity!!, SessionProvider.get().avatar.replace("/resize,m_fill,h_40,w_40", ""), SessionProvider.get().userName, SessionProvider.get().colorFlag, true),
        REQUEST_UPDATE_AVATAR)
    }
    /** 修改用户名 */
    val usernameView: TextView = txtUsername
    // isFakeBoldText draws thicker strokes on the paint without changing the typeface.
    usernameView.paint.isFakeBoldText = true
    usernameView.setOnClickListener {
      // The name currently shown is passed as the starting value, and the edited name returns
      // under REQUEST_UPDATE_NAME in the "newName" extra.
      startActivityWithTransition(UpdateNameActivity.open(activity!!, usernameView.text.toString()), REQUEST_UPDATE_NAME)
    }
    /** 账户与安全 */
    layoutAccount.setOnClickListener {
      // Passes the fixed "86" with the session phone number, and no result is awaited.
      startActivityWithTransition( AccountAndSafetyActivity.open(activity!!, "86",
        SessionProvider.get().phoneNumber))
    }

    /** 问题反馈 */
    layoutFeedback.setOnClickListener {
      startActivityWithTransition(Intent(activity!!, FeedbackActivity::class.java))

    }

    /** 关于 */
    layoutAbout.setOnClickListener {
      startActivityWithTransition(Intent(activity, AboutActivity::class.java))
    }

    /** 设置 */
    layoutSetting.setOnClickListener {
      startActivityWithTransition(Intent(activity, SettingAct::class.java))
    }

    layoutExit.setOnClickListener {
      setupLogoutActionSheet()
    }
  }
  private fun checkUserPermissionAndGoFeedback() {
    val neededPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (PermissionHelper.hasPermission(activity!!, *neededPermissions)) {
      gotoFeedBack()
    } else {
      PermissionHelper.request(activity!!, object : PermissionHelper.PermissionCallback {
        override fun onSuccess() {
          gotoFeedBack()
        }
      }, *neededPermissions)
    }
  }

  private fun gotoFeedBack() {
  }

  override fun createPresenter(): PersonalCenterPresenter = PersonalCenterPresenter(this, PersonalCenterModule())

  // Android calls this only for hide/show transactions, and the presenter decides what to do with
  // the new state.
  override fun onHiddenChanged(hidden: Boolean) {
    presenter.onHiddenChanged(hidden)
  }

  override fun showCardAvatar(path: String) {}

  /**
   * 显示用户信息
   */
  override fun showUserInfo(userBean: UserBean) {
    // The cached "update"/"version" object may be missing, and then versionCode falls back to 0
    // for the shouldShowUpdate check that sets the dot.
    val update: VersionBean? = SharedPreferenceUtils.readObject("update", "version", VersionBean::class.java)
    viewDot.visibility = if (UpdateTimeUtils.shouldShowUpdate(update?.versionCode ?: 0)) {
      View.VISIBLE
    } else {
      View.GONE
    }
    iftAvatarPersonal.loadAvatar(MemberBean(userBean.id, userBean.name, userBean.avatar, null, userBean.colorFlag), true)
    txtUsername.text = userBean.name
    // Big-data users see "到期时间 " plus the text of expirationDate up to its first space, so "A B"
    // shows "A". A null or empty date becomes " ", which splits to "", so only the prefix shows.
    // Other users see lawyerName.
    txtOrganizationName.text = if (StoredUserSources.isBigDataUser()) "到期时间 "
      .plus((StoredUserSources.expirationDate()?.ifEmpty { null } ?: " ").split(" ")[0]) else userBean.lawyerName
  }

  override fun onAvatarChanged() {
    // Sends an in-process broadcast with action "onAvatarChanged", so any LocalBroadcastManager
    // receiver registered for that action hears it.
    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(Intent("onAvatarChanged"))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // A cancelled result, or one with no Intent, is ignored, so neither presenter call runs.
    if (resultCode != Activity.RESULT_OK || data == null) return
    when (requestCode) {
      REQUEST_UPDATE_NAME -> {
        // The !! throws if the name screen returns OK without a "newName" extra.
        presenter.onUpdateUserName(data.getStringExtra("newName")!!)
      }
      REQUEST_UPDATE_AVATAR -> {
        // Uses the path of the returned data URI, and an empty string goes to the presenter when
        // the Intent has no URI.
        presenter.updateUpdateHeader(data.data?.path ?: "")
      }
    }
  }

  companion object {
    /**
     * 修改用户名
     */
    private const val REQUEST_UPDATE_NAME = 1
    /**
     * 修改用户头像
     */
    private const val REQUEST_UPDATE_AVATAR = 2

    fun newInstance(): PersonalCenterFragment = PersonalCenterFragment()
  }

  // Builds a one-item confirmation sheet, titled and tinted with the error color, on top of the
  // hosting activity.
  private fun setupLogoutActionSheet() {
    val popupWindow =
      BottomActionPopupWindow(
        activity!!
      )
    with(popupWindow) {
      setTitle("确认退出登录")
      setCancel("取消")
      val list: ArrayList<String> = arrayListOf()
      list.add("退出登录")
      setItems(list)
      setColor(R.color.colorError)
      // The listener ignores which item was picked, since the list holds only the logout entry.
      // The teardown runs in order, then LoginActivity opens and this activity finishes, which
      // takes it off the back stack.
      setItemCheckedListener {
        AliPush.cleanAllAlias()
        IMHelper.getInstance().exitIm()
        TokenProvider.get().clear()
        SessionProvider.get().clear()
        LoginActivity.open(activity!!)
        activity?.finish()
      }
      // The decor view is the anchor, so the sheet is placed relative to the whole window.
      show(activity!!.window.decorView)
    }
  }
}
