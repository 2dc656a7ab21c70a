/*
 * Presenter for the first-login information screen. It requests a registration code, submits
 * profile details under an already issued token, or registers a new account. Each request gets a
 * subscriber registered with addDisposable before the module call. Registration persists the
 * returned sources and user info and caches the session, then routes to the visitor or the main
 * screen by userInfo.isVisitor.
 */
package com.sysator.cicada.login.information

import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.StoredUserSources
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.cacheSession
import com.sysator.cicada.utils.SharedPreferenceUtils

// 第一次登陆，信息完善
class UserInformationPostPresenter(
    view: UserInformationContract.View,
    module: UserInformationContract.Module
): BasePresenterImpl<UserInformationContract.View, UserInformationContract.Module>(view, module),
        UserInformationContract.Presenter {

    override fun subscribe() {}

    override fun onGetCode(phone: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view, showProgress = false) {
            override fun onNext(t: Boolean) {
                view.showGetCodeSuccess()
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
                // t?.message.toString() yields the text "null" when the throwable or its message
                // is null.
                view.showRegisterFailure(true, t?.message.toString())
            }
        }

        addDisposable(subscriber)
        module.getCode("", phone, subscriber)
    }

    override fun onPostUserInformation(tokenBean: TokenBean, username: String, organization: String, password: String) {
        val subscriber = object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // Navigation happens only on true; false leaves the screen unchanged, and errors
                // fall to the adapter's own onError.
                if (t) {
                    // Comparing with true sends a null userInfo or null flag to the home screen.
                    if (tokenBean.userInfo?.isVisitor == true)
                        view.openVisitor()
                    else
                        view.openHome()

                }
            }
        }
        addDisposable(subscriber)
        module.postUserInformation(tokenBean, username, organization, password, subscriber)
    }

    override fun onRegisterAccount(username: String, identification: String, organization: String, phone: String, verification: String) {
        val subscriber = object : DisposableSubscriberAdapter<TokenBean>(view) {
            override fun onNext(t: TokenBean) {
                StoredUserSources.userSources = t.sources
                SharedPreferenceUtils.writeObject("StoredUserSources", "user_info", t.userInfo)
                SharedPreferenceUtils.writeObject("StoredUserSources", "StoredUserSources", t.sources)
                if (t.userInfo?.isVisitor == true) {
                    cacheSession(t)
                    view.skipToVisitor()
                } else {
                    cacheSession(t)
                    view.skipMain()
                }
            }
            override fun onError(t: Throwable?) {
                super.onError(t)
                // A 401 with code 90022 gets a fixed message; any other error shows its own
                // message, or "null" when there is none.
                if (t is Http401Exception && t.code == 90022) {
                    view.showRegisterFailure(true, "您的账户已到期，请联系禾木客户成功部门续费")
                } else {
                    view.showRegisterFailure(true, t?.message.toString())
                }
            }
        }
        addDisposable(subscriber)
        // source is always "2", and the identification argument is sent as job_position.
        module.registerAccount(hashMapOf( "user_name" to username,
                "phone" to phone,
                "organization" to organization,
                "job_position" to identification,
                "ver_code" to verification,
                "source" to "2"), subscriber)
    }
}
