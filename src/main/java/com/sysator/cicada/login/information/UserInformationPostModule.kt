/*
 * Implements the module with the account service. Each method builds a request, retries it through
 * RetryFilterFun, maps the response, applies SchedulersTransformer and subscribes the caller's
 * subscriber. HttpCodeBooleanFun reduces code and profile responses to a Boolean, while
 * HttpBodyFun extracts the TokenBean body for registration.
 */
package com.sysator.cicada.login.information

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService

import io.reactivex.subscribers.DisposableSubscriber

class UserInformationPostModule: UserInformationContract.Module {
    /**
     * Created once per module instance and shared by all three requests.
     */
    private val loginService = ServiceFactory.create(AccountService::class.java)

    override fun getCode(code: String, phone: String, subscriber: DisposableSubscriber<Boolean>) {
        loginService
                .getCodeRegister(phone)
                .retryWhen(RetryFilterFun())
                .map(HttpCodeBooleanFun())
                .compose(SchedulersTransformer())
                .subscribe(subscriber)
    }

    /**
     * The field map is sent as built by the presenter, and the resulting TokenBean reaches the
     * subscriber's onNext.
     */
    override fun registerAccount(hashMapOf: HashMap<String, String>, subscriber: DisposableSubscriberAdapter<TokenBean>) {
        loginService
                .registerAccount(hashMapOf)
                .retryWhen( RetryFilterFun() )
                .map( HttpBodyFun() )
                .compose( SchedulersTransformer() )
                .subscribe(subscriber)
    }


    override fun postUserInformation(tokenBean: TokenBean, username: String, organization: String,
                                     password: String, subscriber: DisposableSubscriber<Boolean>) {
        // The first map carries Authorization and Client-Logo. Authorization joins tokenType and
        // accessToken with a space, so tokenType Bearer and token abc give "Bearer abc". The
        // second map sends the new name, organization, password and user id, with an empty user id
        // when userInfo or its userId is null.
        loginService
                .updateUserInformation(hashMapOf("Authorization" to "${tokenBean.tokenType} ${tokenBean.accessToken}",
                        "Client-Logo" to tokenBean.clientLogo), hashMapOf<String, Any>("new_name" to username,
                        "org_name" to organization, "password" to password,
                        "user_id" to (tokenBean.userInfo?.userId ?: "")))
                .retryWhen( RetryFilterFun() )
                .map( HttpCodeBooleanFun() )
                .compose( SchedulersTransformer() )
                .subscribe(subscriber)
    }
}
