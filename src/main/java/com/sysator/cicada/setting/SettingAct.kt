/*
 * Shows a notification screen whose switch mirrors one SysConfigVO of type ConfigType.MSG_TYPE.
 * initView wires the views and asks the presenter for configs. Results return through setSysConfig
 * or modifySuccess, which store the VO and call setMsgSwitch to redraw the switch and its label. A
 * toggle opens a confirm dialog, and confirming writes the new value into the held VO before
 * sending it.
 */
package com.sysator.cicada.setting

import android.content.DialogInterface
import android.widget.TextView
import com.kyleduo.switchbutton.SwitchButton
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.bean.SysConfigVO
import com.sysator.cicada.bean.enums.ConfigType
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.singleClick
import com.sysator.cicada.view.iconfont.IconFontTextView

class SettingAct : PresenterActivity<SettingContract.Presenter>(), SettingContract.View {

    /**
     * Holds the config last loaded or last saved; it is null until setSysConfig finds a match, and
     * while it is null both confirm branches send nothing.
     */
    private var msgConfigVO: SysConfigVO? = null

    override fun initView() {
        findViewById<IconFontTextView>(R.id.iftTitle).let {
            it.text = "通知设置"
        }
        findViewById<IconFontTextView>(R.id.iftActionLeft).let {
            it.setIcon(0, 14, getString(R.string.icon_left_allow))
            it.setOnClickListener {
                onBackPressed()
            }
        }
        findViewById<SwitchButton>(R.id.settingNotice).let {
            it.singleClick {
                // The handler treats isChecked as the position the user just moved to: checked
                // asks to turn notices on, unchecked asks to turn them off.
                if (findViewById<SwitchButton>(R.id.settingNotice).isChecked) {
                    SimpleMessageDialog.newInstance(
                            "打开案源通知"
                            , "确认打开案源通知，打开后您将及时收到案源通知消息噢～"
                            , "确定"
                            , "取消"
                    ).setOnClickListener { _, which ->
                        when (which) {
                            // Cancel puts the switch back to off, since no request was sent.
                            DialogInterface.BUTTON_NEGATIVE -> {
                                val v = findViewById<SwitchButton>(R.id.settingNotice)
                                v.isChecked = false
                            }
                            DialogInterface.BUTTON_POSITIVE -> {
                                // The held VO is changed before the request, so modifySuccess
                                // later gets this same object carrying "1".
                                msgConfigVO?.configValue = "1"
                                msgConfigVO?.let {
                                    presenter.modifyConfigState(it)
                                }

                            }
                        }

                    }.show(supportFragmentManager, "onDialog")

                } else {
                    SimpleMessageDialog.newInstance(
                            "关闭案源通知"
                            , "确认要关闭案源通知吗？关闭后您将无法及时收到案源消息！"
                            , "确定"
                            , "取消"
                    ).setOnClickListener { _, which ->

                        when (which) {
                            // Mirror of the cancel branch above: the switch returns to on.
                            DialogInterface.BUTTON_NEGATIVE -> {
                                val v = findViewById<SwitchButton>(R.id.settingNotice)
                                v.isChecked = true

                            }
                            DialogInterface.BUTTON_POSITIVE -> {
                                // Same as the on branch, with "0" written instead.
                                msgConfigVO?.configValue = "0"
                                msgConfigVO?.let {
                                    presenter.modifyConfigState(it)
                                }
                            }
                        }

                    }.show(supportFragmentManager, "offDialog")
                }
            }
        }
        // The switch is not set from the config until setSysConfig answers this request.
        presenter.getSysConfig(ConfigType.MSG_TYPE.type)
    }

    override fun createPresenter(): SettingContract.Presenter {
        return SettingPresenter(this, SettingModule())
    }

    override fun getContentViewLayoutId(): Int {
        return R.layout.act_setting
    }

    override fun modifySuccess(vo: SysConfigVO) {
        msgConfigVO = vo
        setMsgSwitch()
    }

    override fun setSysConfig(sysConfigList: List<SysConfigVO>) {
        // Takes the first MSG_TYPE entry; because this is .let, not ?.let, a missing entry also
        // sets msgConfigVO to null, and setMsgSwitch then leaves the views unchanged.
        sysConfigList.firstOrNull {
            it.configType == ConfigType.MSG_TYPE.type
        }.let {
            msgConfigVO = it
            setMsgSwitch()
        }
    }

    private fun setMsgSwitch() {
        // configValue goes through toInt: 1 gives checked and "开", any other number gives
        // unchecked and "关"; a null VO or value changes nothing, and a non-numeric string throws
        // NumberFormatException.
        msgConfigVO?.configValue?.toInt()?.let {
            if (it == 1) {
                findViewById<SwitchButton>(R.id.settingNotice).let {
                    it.isChecked = true
                }
                findViewById<TextView>(R.id.mTvNoticeValue).let {
                    it.text = "开"
                }
            } else {
                findViewById<SwitchButton>(R.id.settingNotice).let {
                    it.isChecked = false
                }
                findViewById<TextView>(R.id.mTvNoticeValue).let {
                    it.text = "关"
                }
            }
        }
    }
}
