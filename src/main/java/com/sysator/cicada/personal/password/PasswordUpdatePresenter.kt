/*
 * Drives the password-update screen. On subscribe it shows the fixed code and phone, and a code
 * request that succeeds starts a one-second countdown. The result of the password update goes to
 * the view. Every subscriber is registered through addDisposable. startTimer disposes the previous
 * countdown first, so only one runs at a time.
 */
package com.sysator.cicada.personal.password

import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.http.SchedulersTransformer

import io.reactivex.Flowable

import java.util.concurrent.TimeUnit

class PasswordUpdatePresenter(
        view: PasswordUpdateContract.View,
        module: PasswordUpdateContract.Module,
        private val code: String,
        private val phone: String
) : BasePresenterImpl<PasswordUpdateContract.View, PasswordUpdateContract.Module>(view, module), PasswordUpdateContract.Presenter {
    /**
     * Holds the running countdown so that a repeated code request can cancel it.
     */
    private var timerSubscriber: TimerSubscriber? = null

    override fun subscribe() {
        view.showPhoneNumber(code, phone)
    }

    override fun onGetCode() {
        module.getCode(phone, object : DisposableSubscriberAdapter<Boolean>(view, false) {
            init {
                addDisposable(this)
            }

            override fun onNext(aBoolean: Boolean) {
                startTimer()
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // On failure the idle label comes back so the user can ask again, and a 400 whose
                // code is 90008 also gets a frequency message.
                view.showTimer("获取验证码")
                if (t is Http400Exception && t.code == 90008) {
                    view.showCodeError("获取验证码太频繁，请1小时后再试")
                }
            }
        })
    }

    override fun onUpdatePassword(code: String, password: String, repeatPassword: String) {
        module.updatePassword(code, password, repeatPassword, object : DisposableSubscriberAdapter<Boolean>(view, false) {
            init {
                addDisposable(this)
            }

            override fun onNext(aBoolean: Boolean) {
                view.showUpdateSuccess(aBoolean)
            }

            override fun onError(t: Throwable) {
                super.onError(t)
                // Any error is reported the same way as an update that returned false.
                view.showUpdateSuccess(false)
            }
        })
    }

    private fun startTimer() {
        // Drops the running countdown first, so two intervals never write to the same label.
        timerSubscriber?.let {
            it.dispose()
            timerSubscriber = null
        }
        timerSubscriber = TimerSubscriber(view)
        addDisposable(timerSubscriber as TimerSubscriber)
        // counts down the remaining seconds from 60
        Flowable.interval(0, 1, TimeUnit.SECONDS)
                .map { (60 - it) }
                .compose(SchedulersTransformer<Long>())
                .subscribe(timerSubscriber)
    }

    private inner class TimerSubscriber constructor(view: BaseView) : DisposableSubscriberAdapter<Long>(view, false) {
        override fun onNext(aLong: Long) {
            // Tick n maps to 60 - n: tick 0 shows 60 and tick 60 shows 0. Tick 61 gives -1, which
            // stops the subscriber and restores the idle label about 61 seconds in.
            if (aLong < 0) {
                dispose()
                view.showTimer("获取验证码")
            } else {
                view.showTimer(String.format("倒计时%ss", aLong))
            }
        }
    }
}
