/*
 * Shows the account and safety screen: the formatted phone number, the password status and a
 * logoff button. The presenter is built with the phone extra and reports the password status back
 * through showPasswordStatus. Tapping logoff opens a confirm dialog. Confirming calls the logoff
 * service, maps the response data to a Boolean and, on true, clears the push alias, IM, token and
 * session before opening login. The running logoff subscription is kept in a field so onDestroy
 * can dispose it.
 */
package com.sysator.cicada.personal.account

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.im_websocket.IMHelper
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.personal.password.PasswordUpdateActivity
import com.sysator.cicada.push.AliPush
import com.sysator.cicada.service.AccountService
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.TitleAndMessageDialog
import com.sysator.cicada.view.iconfont.IconFontTextView
import io.reactivex.subscribers.DisposableSubscriber

class AccountAndSafetyActivity: PresenterActivity<AccountAndSafetyContract.Presenter>(),AccountAndSafetyContract.View {
    /**
     * Read lazily from the extra that open stores, and shared by createPresenter, initView and the
     * password row click.
     */
    private val phone by lazy { intent.getStringExtra("phone") }

    private var logoffSubscriber: DisposableSubscriber<Boolean>? = null

    companion object {
        /**
         * The areaCode extra is read back only when the password row is tapped, while the phone
         * extra feeds the phone field and the presenter.
         */
        fun open(context: Context, code: String, phone: String): Intent = Intent(context,AccountAndSafetyActivity::class.java).putExtra("areaCode", code).putExtra("phone", phone)
    }

    override fun getContentViewLayoutId(): Int = R.layout.activity_account_safety

    override fun createPresenter(): AccountAndSafetyContract.Presenter = AccountAndSafetyPresenter(this, AccountAndSafetyModule(), phone)

    override fun showPasswordStatus(hasPassword: Boolean) {
        // True shows an edit label and false shows a not-set label.
        findViewById<TextView>(R.id.txtPasswordValue).text = if (hasPassword) "修改" else "未设置"
    }

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftActionLeft).apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            setOnClickListener { onBackPressed() }
        }
        findViewById<IconFontTextView>(R.id.iftTitle).text = "账号与安全"
        findViewById<IconFontTextView>(R.id.iftActionRight).visibility = View.GONE
        // Formats the phone number as xxx-xxxx-xxxx
        findViewById<TextView>(R.id.txtPhoneValue).text = StringBuilder(phone).apply {
            // Inserting at 7 before 3 keeps the later index from shifting: "13812345678" becomes
            // "1381234-5678", then "138-1234-5678". A five-digit "12345" only gets "123-45".
            if (length > 7)
                insert(7, "-")
            if (length > 3)
                insert(3, "-")
        }
        findViewById<LinearLayout>(R.id.layoutPassword).setOnClickListener { skipToPasswordUpdateFragment(intent.getStringExtra("areaCode"),phone) }
        findViewById<Button>(R.id.btnLogoff).apply {
            singleClick {
                val dialog = TitleAndMessageDialog.newInstance(
                        "注销账号",
                        "注销账户数据将无法恢复，请谨慎操作，是否确认注销当前用户？",
                        "注销","取消")
                dialog.setOnClickListener(DialogInterface.OnClickListener { dialog, which ->
                    when(which){
                        DialogInterface.BUTTON_POSITIVE -> {
                            // Kept so onDestroy can dispose a request still in flight. The map
                            // turns any data other than true, including null, into false.
                            logoffSubscriber = ServiceFactory.create(AccountService::class.java).logoffUser()
                                    .retryWhen(RetryFilterFun())
                                    .map(HttpBodyFun())
                                    .map { it.data == true }
                                    .compose(SchedulersTransformer())
                                    .subscribeWith(object : DisposableSubscriber<Boolean>() {
                                        override fun onStart() {
                                            super.onStart()
                                            showLoadingView(true)
                                        }
                                        // A false result only shows a retry toast, and the loading
                                        // view is then hidden by onComplete.
                                        override fun onNext(success: Boolean?) {
                                            if (success == true) {
                                                logOut()
                                            } else {
                                                ToastUtils.showToast("失败,请重试")
                                            }

                                        }
                                        // An error ends the stream without onComplete, so the
                                        // loading view must be hidden here too.
                                        override fun onError(t: Throwable?) {
                                            showLoadingView(false)
                                            ToastUtils.showToast("失败，" + (t?.message ?: "") + "请重试")
                                        }
                                        override fun onComplete() {
                                            showLoadingView(false)
                                        }

                                    })
                        }

                        DialogInterface.BUTTON_NEGATIVE -> {
                            dialog.dismiss()
                        }
                    }
                })
                dialog.show(supportFragmentManager,"zhuxiao")
            }
        }
    }

    /**
     * Clears the push alias, the IM connection, the token and the session before opening login. It
     * then finishes this screen so it is removed from the back stack.
     */
    internal fun logOut() {
        ToastUtils.showToast("注销成功")
        AliPush.cleanAllAlias()
        IMHelper.getInstance().exitIm()
        TokenProvider.get().clear()
        SessionProvider.get().clear()
        LoginActivity.open(this)
        finish()
    }

    private fun skipToPasswordUpdateFragment(areaCode: String,phone: String) = startActivityWithTransition(PasswordUpdateActivity.open(this,areaCode, phone))

    override fun onDestroy() {
        // Disposing here stops a pending logoff result from calling logOut or the toasts after the
        // screen is gone.
        logoffSubscriber?.dispose()
        super.onDestroy()
    }


}
