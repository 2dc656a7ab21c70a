/*
 * Declares the view, presenter and data-source roles of the settings screen: the presenter
 * forwards calls to the Module with a subscriber, and results return to the View.
 */
package com.sysator.cicada.setting

import com.sysator.cicada.base.mvp.BaseModule
import com.sysator.cicada.base.mvp.BasePresenter
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.SysConfigVO

interface SettingContract {
    interface View : BaseView {
        /**
         * Called after a save succeeds, with the VO that was sent.
         */
        fun modifySuccess(vo: SysConfigVO)
        //获取配置
        fun setSysConfig(sysConfigList: List<SysConfigVO>)
    }

    interface Presenter : BasePresenter {
        //修改配置
        fun modifyConfigState(vo: SysConfigVO)

        //获取配置
        fun getSysConfig(configType: String?)
    }

    interface Module : BaseModule {
        fun modifyConfigState(vo: SysConfigVO, subscriber: DisposableSubscriberAdapter<Boolean>)

        fun getSysConfig(configType: String?, subscriber: DisposableSubscriberAdapter<List<SysConfigVO>>)
    }
}
