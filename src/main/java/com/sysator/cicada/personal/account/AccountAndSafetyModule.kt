/*
 * Wraps the account service call that checks whether password login is available for a phone
 * number.
 */
package com.sysator.cicada.personal.account

import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService
import io.reactivex.subscribers.DisposableSubscriber

class AccountAndSafetyModule: AccountAndSafetyContract.Module {
    private val service = ServiceFactory.create(AccountService::class.java)
    /**
     * 检测登录密码是否已经设置
     */
    override fun getPasswordStatus(phone: String, subscriber: DisposableSubscriber<Boolean>)
            = service.loginByPasswordAvailable(hashMapOf("username" to phone))
            .retryWhen(RetryFilterFun())
            .map(HttpCodeBooleanFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
}
