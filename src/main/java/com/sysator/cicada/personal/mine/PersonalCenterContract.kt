/*
 * Declares the three roles of the personal-center screen. The View shows user info and reacts to
 * avatar changes. The Presenter receives the screen's user actions and its hidden or shown state.
 * The Module runs the account requests and hands each result to a DisposableSubscriber that the
 * caller supplies.
 */
package com.sysator.cicada.personal.mine

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.bean.NetResBean
import com.sysator.cicada.bean.UploadCallbackBean
import com.sysator.cicada.bean.UserBean
import com.sysator.cicada.http.ApiResponse

import io.reactivex.subscribers.DisposableSubscriber

interface PersonalCenterContract {

  interface View : BaseView {
    /**
     * 显示用户信息
     */
    fun showUserInfo(userBean: UserBean)

    /**
     * 头像已经改变
     */
    fun onAvatarChanged()

    fun showCardAvatar(path: String)

  }

  interface Presenter : BasePresenter {
    /**
     * 获取用户信息
     */
    fun onGetUserInfo()

    fun onUpdateUserName(newName: String)

    fun updateUpdateHeader(imagePath: String)

    fun onHiddenChanged(hidden: Boolean)

    fun uploadCardAvatar(imagePath: String)
  }

  interface Module : BaseModule {
    /**
     * 获取用户信息
     */
    fun getUserInfo(subscriber: DisposableSubscriber<NetResBean<UserBean>>)

    /**
     * The subscriber receives a plain Boolean outcome, not the response body.
     */
    fun updateUserName(newName: String, subscriber: DisposableSubscriber<Boolean>)

    /**
     * The file name and extension arrive as separate strings, and the result is wrapped in
     * ApiResponse.
     */
    fun updateUpdateHeader(fileName: String, extension: String, subscriber: DisposableSubscriber<ApiResponse<UploadCallbackBean>>)

    /**
     * Unlike updateUpdateHeader, this subscriber receives the UploadCallbackBean itself, with no
     * ApiResponse wrapper.
     */
    fun uploadCardAvatar(
      fileName: String,
      extension: String,
      subscriber: DisposableSubscriber<UploadCallbackBean>
    )

  }
}
