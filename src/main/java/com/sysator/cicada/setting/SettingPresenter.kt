/*
 * Bridges the settings view and module: each call builds a one-off subscriber, registers it with
 * addDisposable and passes it to the module, whose result is forwarded to the view.
 */
package com.sysator.cicada.setting

import com.sysator.cicada.base.mvp.BasePresenterImpl
import com.sysator.cicada.base.mvp.DisposableSubscriberAdapter
import com.sysator.cicada.bean.SysConfigVO

class SettingPresenter(view: SettingContract.View, module: SettingContract.Module) : BasePresenterImpl<SettingContract.View, SettingContract.Module>(view, module), SettingContract.Presenter {
    /**
     * Nothing starts here; loading begins only when the view calls getSysConfig.
     */
    override fun subscribe() {
    }

    override fun modifyConfigState(vo: SysConfigVO) {
        object : DisposableSubscriberAdapter<Boolean>(view) {
            override fun onNext(t: Boolean) {
                // The emitted Boolean is not checked; any emitted value reports the submitted vo
                // back as saved.
                this@SettingPresenter.view.modifySuccess(vo)
            }
        }.let {
            addDisposable(it)
            module.modifyConfigState(vo, it)
        }

    }

    override fun getSysConfig(configType: String?) {
        object : DisposableSubscriberAdapter<List<SysConfigVO>>(view) {
            override fun onNext(t: List<SysConfigVO>) {
                this@SettingPresenter.view.setSysConfig(t)
            }
        }.let {
            addDisposable(it)
            module.getSysConfig(configType, it)
        }
    }
}
