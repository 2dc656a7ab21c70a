/*
 * Dialog that shows a trial-registration QR code and a call button. initView wires up the close
 * button and asks the presenter to load the info. When the presenter returns RegisterTryInfo,
 * updateResult loads the QR image with Glide and makes the call button open
 * BottomSheetContactDialog with the returned phone number. The presenter is created lazily, and
 * its subscribe and unsubscribe calls follow the base class hooks.
 */
package com.sysator.cicada.login.tryregister

import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.singleClick

class RegisterTryFragmentDialog : PresenterDialogFragment(), RegisterTryContract.View {
    override fun getLayoutId(): Int {
        return R.layout.dialog_register_try_fragment
    }

    private val presenter by lazy {
        RegisterTryPresenter(this, RegisterTryModule())
    }

    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).singleClick {
            // This dismiss avoids an exception when the tap arrives after the fragment state has
            // been saved.
            this.dismissAllowingStateLoss()
        }
        presenter.loadRegisterTryInfo()
    }

    override fun subscribePresenter() {
        super.subscribePresenter()
        presenter.subscribe()
    }

    override fun unsubscribePresenter() {
        super.unsubscribePresenter()
        presenter.unSubscribe()
    }

    override fun onStart() {
        super.onStart()
        this@RegisterTryFragmentDialog.dialog?.window?.let { window ->
            // 移除背景，宽度为屏幕宽度的 80% 并居中
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val params = window.attributes
            // For example, on a screen 1080 pixels wide this gives 864 pixels, and toInt drops any
            // fraction.
            params.width = (resources.displayMetrics.widthPixels * 0.8).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            window.attributes = params
        }
    }

    override fun updateResult(t: RegisterTryInfo) {
        Glide.with(this@RegisterTryFragmentDialog).load(t.info.qrcode)
            .into(requireView().findViewById<ImageView>(R.id.ivQrCode))
        // The call handler is attached only here, after the phone number is known.
        requireView().findViewById<FrameLayout>(R.id.btn_call).singleClick {
            BottomSheetContactDialog.newInstance(t.info.phone)
                .show(requireActivity().supportFragmentManager)
        }
    }
}
