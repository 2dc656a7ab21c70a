/*
 * Builds the form map for the calculator service from an AgencyFee and starts the request. Failed
 * attempts are retried, the response body is unwrapped, and the scheduler is switched before the
 * result reaches the caller's subscriber.
 */
package com.sysator.cicada.tools.calculator.agencyfee.input

import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.tools.calculator.CalculatorService
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFee
import com.sysator.cicada.tools.calculator.agencyfee.AgencyFeeResult
import io.reactivex.subscribers.DisposableSubscriber

class AgencyFeeModule : IAgencyFeeModule {

    private val service = ServiceFactory.create(CalculatorService::class.java)

    override fun calculate(agencyFee: AgencyFee, subscriber: DisposableSubscriber<AgencyFeeResult>) {
        with(agencyFee) {
            // about_asset is 0 only when a case type exists with status false. A null case type
            // sends 1, case_type is sent as null, and a null amount is sent as an empty string.
            val map = hashMapOf<String, Any?>("province" to location.id,
                    "case_type" to caseType?.id,
                    "about_asset" to if (caseType?.status == false) 0 else 1,
                    "base_asset" to (amount ?: ""))
            // The retry filter wraps the raw call before HttpBodyFun unwraps the body. The
            // scheduler transform comes last, just before subscribe.
            service.calculateAgencyFee(map)
                    .retryWhen(RetryFilterFun())
                    .map(HttpBodyFun())
                    .compose(SchedulersTransformer())
                    .subscribe(subscriber)
        }
    }

}
