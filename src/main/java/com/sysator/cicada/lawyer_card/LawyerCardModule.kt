/*
 * Sends the lawyer card requests through LawyerCardService. Each request is retried as
 * RetryFilterFun allows, unwrapped to its body, checked for a success code and then delivered on
 * the threads that SchedulersTransformer chooses.
 */
package com.sysator.cicada.lawyer_card

import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.EditLawyerCardVO
import com.sysator.cicada.bean.LawyerCardVO
import com.sysator.cicada.http.ApiRequestWrapFun
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.base.exception.HttpResultException
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.LawyerCardService

class LawyerCardModule : LawyerCardContract.Module {
    private val service = ServiceFactory.create(LawyerCardService::class.java)

    override fun getLawyerCard(subscriber: DisposableSubscriberAdapter<ApiResponse<LawyerCardVO?>>) {
        // The whole ApiResponse is passed on, so the presenter reads data itself.
        service.getLawyerCard()
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map<ApiResponse<LawyerCardVO?>> {
                // Any non-success code becomes an HttpResultException, so it reaches the
                // subscriber's error path instead of onNext.
                if (it.code != ApiResponse.CODE_SUCCESS) throw HttpResultException(it.code, it.message)
                it
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun editLawyerCard(vo: EditLawyerCardVO, subscriber: DisposableSubscriberAdapter<Any>) {
        service.editLawyerCard(vo)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map<Any> {
                // The same code check as the get request, so onNext runs only when the edit
                // succeeded.
                if (it.code != ApiResponse.CODE_SUCCESS) throw HttpResultException(it.code, it.message)
                it
            }
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }

    override fun caseApply(releaseId: String, subscriber: DisposableSubscriberAdapter<Boolean>) {
        // This response is checked and unwrapped to a Boolean by ApiRequestWrapFun rather than by
        // an inline code test.
        service.caseApply(releaseId)
            .retryWhen(RetryFilterFun())
            .map(HttpBodyFun())
            .map(ApiRequestWrapFun())
            .compose(SchedulersTransformer())
            .subscribe(subscriber)
    }
}
