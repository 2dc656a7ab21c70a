/*
 * Performs the personal-center network calls through one AccountService that ServiceFactory
 * creates per instance. Each method chains the same steps: RetryFilterFun retries the request,
 * HttpCodeBooleanFun or HttpBodyFun maps the response, SchedulersTransformer sets the threads, and
 * the caller's subscriber receives the result. Results and errors reach the caller only through
 * that subscriber, because nothing is returned. Cancelling a call means disposing the subscriber.
 */
package com.sysator.cicada.personal.mine

import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.http.ApiResponse
import com.sysator.cicada.http.HttpBodyFun
import com.sysator.cicada.http.HttpCodeBooleanFun
import com.sysator.cicada.http.RetryFilterFun
import com.sysator.cicada.http.SchedulersTransformer
import com.sysator.cicada.http.ServiceFactory
import com.sysator.cicada.service.AccountService

import io.reactivex.subscribers.DisposableSubscriber

class PersonalCenterModule : PersonalCenterContract.Module {

  private val service: AccountService = ServiceFactory.create(AccountService::class.java)

  override fun updateUserName(newName: String, subscriber: DisposableSubscriber<Boolean>) {
    // Only the "name" key is sent, and HttpCodeBooleanFun reduces the response to a Boolean.
    service.putUpdateUserMessage(hashMapOf("name" to newName))
      .retryWhen(RetryFilterFun())
      .map(HttpCodeBooleanFun())
      .compose(SchedulersTransformer())
      .subscribe(subscriber)
  }

  override fun getUserInfo(subscriber: DisposableSubscriber<NetResBean<UserBean>>) {
    service.getUserMessage()
      .retryWhen(RetryFilterFun())
      .map(HttpBodyFun())
      .compose(SchedulersTransformer())
      .subscribe(subscriber)
  }

  override fun updateUpdateHeader(
    fileName: String,
    extension: String,
    subscriber: DisposableSubscriber<ApiResponse<UploadCallbackBean>>
  ) {
    // Sends a fixed crop box with origin 0,0 and size 300 by 300, along with the given file name
    // and extension and "client" set to 1.
    val params = hashMapOf<String, Any>("start_x" to 0, "start_y" to 0,
      "length" to 300, "height" to 300, "file_name" to fileName, "extension" to extension,
      "client" to 1)
    service.updateAvatar(params)
      .retryWhen(RetryFilterFun())
      .map(HttpBodyFun())
      .compose(SchedulersTransformer())
      .subscribe(subscriber)
  }

  override fun uploadCardAvatar(
    fileName: String,
    extension: String,
    subscriber: DisposableSubscriber<UploadCallbackBean>
  ) {
    val params = hashMapOf<String, Any>(
      "start_x" to 0, "start_y" to 0,
      "length" to 300, "height" to 300, "file_name" to fileName, "extension" to extension,
      "client" to 1)
    // Sends the same parameters as updateUpdateHeader, but to a different endpoint and with a
    // subscriber that gets the bare bean.
    service.uploadCardAvatar(params)
      .retryWhen(RetryFilterFun())
      .map(HttpBodyFun())
      .compose(SchedulersTransformer())
      .subscribe(subscriber)
  }
}
