package com.sysator.cicada.http

import com.sysator.cicada.isNetWorkError
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * For retryWhen: network errors are retried up to maxRetries times, delay seconds apart; any other
 * error passes through.
 */
class RetryFilterFun @JvmOverloads constructor(private val maxRetries: Int = 2, private val delay: Int = 1) :
    Function<Flowable<Throwable>, Publisher<*>> {

    private var retries = 0

    override fun apply(errors: Flowable<Throwable>): Publisher<*> = errors.flatMap { t ->
        if (t.isNetWorkError() && retries++ < maxRetries) Flowable.timer(delay.toLong(), TimeUnit.SECONDS)
        else Flowable.error<Long>(t)
    }
}
