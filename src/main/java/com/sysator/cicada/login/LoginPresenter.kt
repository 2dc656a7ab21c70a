/*
 * Drives the login screen by requesting verification codes and by logging in with either a code or
 * a password. Each request goes to the module with an anonymous subscriber that reports back to
 * the view. Every subscriber is registered with addDisposable before the module call starts it, so
 * it can be disposed together with the presenter. A successful login goes through loginSuccess,
 * which stores the returned sources and user info and caches the session. Only after that does it
 * ask the view to check for upgrades.
 */
package com.sysator.cicada.login

import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.cacheSession
import com.sysator.cicada.utils.GsonUtils
import com.sysator.cicada.utils.SharedPreferenceUtils
import com.sysator.cicada.utils.ToastUtils

class LoginPresenter(
    view: LoginContract.View,
    module: LoginContract.Module
)
    : BasePresenterImpl<LoginContract.View, LoginContract.Module>(view, module),
        LoginContract.Presenter {

    /**
     * Fixed country calling code, sent with code requests and password logins; the captcha login
     * call does not take it.
     */
    private val areaCode = "86"


    override fun subscribe() {

    }

    override fun onGetCode(phone: String) {
        // showProgress = false is passed only here; the login subscribers keep the adapter's
        // default.
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, showProgress = false) {
            override fun onNext(t: Boolean) {
                view.showGetCodeSuccess()
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
                // A 400 with code 2 is still reported to the view as a sent code. The raw error
                // body is then parsed as GetCodeExceptionType and its message toasted, with a
                // fixed text used when that message is null.
                if (t is Http400Exception && t.code == 2) {
                    view.showGetCodeSuccess()
                    val exception = GsonUtils.fromJson(t.rawMessage, GetCodeExceptionType::class.java)
                    ToastUtils.showToast(exception.message ?: "您还不是禾木用户，请联系管理员")

                }
            }
        }

        addDisposable(subscriber)
        module.getCode(areaCode, phone, subscriber)
    }



    /**
     * Sources and user info are persisted and the session cached before checkUpgradeInfo, so all
     * of it is in place before the view acts on the token.
     */
    fun loginSuccess(tokenBean: TokenBean) {
        StoredUserSources.userSources = tokenBean.sources
        SharedPreferenceUtils.writeObject("StoredUserSources", "user_info", tokenBean.userInfo)
        SharedPreferenceUtils.writeObject("StoredUserSources", "StoredUserSources", tokenBean.sources)
        cacheSession(tokenBean)
        view.checkUpgradeInfo(tokenBean)
    }

    /**
     * Only a 400 with code 2 opens the dialog, with the server message or an empty string. Any
     * other error, including null, shows the plain failure with !useCode, which is true for a
     * password login.
     */
    fun loginFailed(it: Throwable?, useCode: Boolean) {
        if (it is Http400Exception && it.code == 2)
            view.showLoginFailureDialog(it.code, it.message ?: "")
        else
            view.showLoginFailure(!useCode, "")
    }

    /**
     * Both branches build identical subscribers. They differ only in the module call: the captcha
     * login sends phone and code without areaCode, and the password login adds areaCode.
     */
    override fun loginV2(phone: String, password: String, useCode: Boolean) {
        if (useCode) {
            val subscriber = object : DisposableSubscriberAdapter<TokenBean>(view) {
                override fun onNext(t: TokenBean) {
                    loginSuccess(t)
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    loginFailed(t, useCode)
                }
            }
            addDisposable(subscriber)
            module.loginByCaptchaV2(phone, password, subscriber)
        } else {
            val subscriber = object : DisposableSubscriberAdapter<TokenBean>(view) {
                override fun onNext(t: TokenBean) {
                    loginSuccess(t)
                }

                override fun onError(t: Throwable?) {
                    super.onError(t)
                    loginFailed(t, useCode)
                }
            }
            addDisposable(subscriber)
            module.loginByPasswordV2(areaCode, phone, password, subscriber)
        }
    }
}
