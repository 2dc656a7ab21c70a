/*
 * Runs a phone-number login screen with two modes, password and four-digit SMS code, which both a
 * tab bar and a toggle label switch through setLoginByPassword. The click handlers check the input
 * locally before calling the presenter's loginV2. The presenter answers through the
 * LoginContract.View methods, which show inline errors, open a dialog, or move on through
 * checkUpgradeInfo. The agreement and remember-password checkboxes keep their state only in each
 * view's icon string, which the login handler compares against the checked and unchecked
 * resources. Remembered credentials come from PwdProvider, and the chosen mode survives view
 * recreation through the fragment arguments.
 */
package com.sysator.cicada.login

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.tabs.TabLayout
import com.sysator.cicada.R
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.userAgreement
import com.sysator.cicada.userPrivacy
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.exception.Http401Exception
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.base.provider.PwdProvider
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.cooperate.activity.create.SimpleMessageDialog
import com.sysator.cicada.login.information.UserInformationFragment
import com.sysator.cicada.login.tryregister.RegisterTryFragmentDialog
import com.sysator.cicada.login.visitor.VisitorActivity
import com.sysator.cicada.utils.ActivityUtils
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.view.iconfont.DrawIconFontTextView
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.webview.SimpleWebviewActivity

/**
 * View half of the login contract, with createPresenter wiring a LoginPresenter back to this
 * instance. Almost every view lookup goes through view!!, so these methods expect the fragment's
 * view to exist when they run.
 */
class LoginFragment : PresenterFragment<LoginContract.Presenter>(), LoginContract.View {

    /**
     * Sixty-second countdown that ticks once per second. Only showGetCodeSuccess starts it; mode
     * switches and onDestroyView cancel it. Both callbacks look up the label through view?, so a
     * callback that fires after the view is gone changes nothing.
     */
    private val timer = object : CountDownTimer((1000 * 60).toLong(), 1000) {
        override fun onFinish() {
            // Makes the label clickable again and restores its text and colour, undoing what
            // showGetCodeSuccess set.
            view?.findViewById<TextView>(R.id.txtGetCode)?.let {
                it.isClickable = true
                it.text = "获取验证码"
                it.setTextColor(ContextCompat.getColor(activity!!, R.color.colorDarkGray))
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            view?.findViewById<TextView>(R.id.txtGetCode)?.let {
                // Integer division gives whole seconds left. For example, 42,700 ms remaining
                // shows as (42s), and the last tick before onFinish shows (0s) or (1s) depending
                // on timing.
                it.text = "(${millisUntilFinished / 1000}s)"
            }
        }
    }
    /**
     * Becomes true the first time the password field gains focus and is never set back to false
     * here. While it is false, changing the phone number away from the remembered one empties the
     * prefilled password.
     */
    private var isPasswordEdited: Boolean = false
    override fun getLayoutId(): Int = R.layout.fragment_login

    /**
     * true means password mode and false means SMS code mode. The login click handler reads it,
     * the toggle label flips it, and onDestroyView saves it into the arguments.
     */
    private var loginByPassword: Boolean = true

    /**
     * Resets both inputs and all error UI for the chosen mode, then selects the matching tab. That
     * selection fires onTabSelected, which calls back in with the same value. The second select
     * lands on the tab that is already selected, which TabLayout reports as a reselection (a no-op
     * here), so the recursion stops after one repeat.
     */
    private fun setLoginByPassword(value: Boolean) {
        view!!.findViewById<EditText>(R.id.editPhoneValue).apply {
            isFocusableInTouchMode = false
        }

        view!!.findViewById<EditText>(R.id.editPassword).apply {
            isFocusableInTouchMode = false
            // Password mode allows up to 20 characters as masked text. Code mode allows 4
            // characters on the phone keypad, unmasked. The field is emptied on every switch, so
            // text typed in one mode never carries into the other.
            hint = getString(if (value) R.string.fragment_login_hint_password else R.string.fragment_login_hint_code)
            setText(null)
            filters = arrayOf(InputFilter.LengthFilter(if (value) 20 else 4))
            inputType = if (value) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD else InputType.TYPE_CLASS_PHONE
            setTransformationMethod(null)
            transformationMethod = if (value) PasswordTransformationMethod.getInstance() else null
        }
        // Switching modes abandons any running countdown, so the get-code label below becomes
        // clickable again at once.
        timer.cancel()
        view!!.findViewById<TextView>(R.id.txtGetCode).apply {
            text = "获取验证码"
            isClickable = true
            setTextColor(ContextCompat.getColor(activity!!, R.color.colorDarkGray))
        }
        // Clears the error highlight on both input rows; the failure paths set it through
        // isActivated.
        view!!.findViewById<LinearLayout>(R.id.layoutCodeOrPassword).apply {
            isActivated = false
        }
        view!!.findViewById<FrameLayout>(R.id.layoutPhone).apply {
            isActivated = false
        }

        view!!.findViewById<TextView>(R.id.txtToggle).apply {
            text = if (value) "手机验证码登录" else "密码登录"
        }
        view!!.findViewById<TextView>(R.id.txtErrorInfo).visibility = View.GONE
        // The get-code label belongs to SMS mode and the remember-password checkbox to password
        // mode, so each one is visible only in its own mode.
        view!!.findViewById<TextView>(R.id.txtGetCode).visibility =
                if (value) View.GONE else View.VISIBLE

        view!!.findViewById<DrawIconFontTextView>(R.id.savePWD).visibility =
                if (!value) View.GONE else View.VISIBLE

        loginByPassword = value
        view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(if (value) 0 else 1)?.select()
    }

    /**
     * Builds the tabs and wires every listener first. The saved mode and the remembered
     * credentials are applied near the end, once the text watchers are attached.
     */
    override fun initView() {

        // The labels become tabs in list order, so position 0 is password mode and position 1 is
        // code mode, which onTabSelected relies on.
        listOf("密码登录", "验证码登录").map {
            view!!.findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                text = it
            }
        }.forEach {
            view!!.findViewById<TabLayout>(R.id.tabLayout).apply {
                // Only the first tab added is selected. The listener is attached afterwards, so
                // this initial selection fires no callback.
                addTab(it, tabCount == 0)
            }
        }.also {
            view!!.findViewById<TabLayout>(R.id.tabLayout)
                    .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                        override fun onTabReselected(tab: TabLayout.Tab) {
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) {
                        }

                        override fun onTabSelected(tab: TabLayout.Tab) {
                            setLoginByPassword(tab.position == 0)
                        }
                    })
        }
        // Tab 0 is already selected, so with the listener attached this only raises a reselection.
        // If no tab exists at index 0, the rest of initView is skipped by the elvis return.
        view!!.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select() ?: return


        // Checks the number locally with StringUtils.checkMobilePhone before asking the presenter
        // for a code. On failure it flags the phone row, shows the message and sends no request.
        view!!.findViewById<TextView>(R.id.txtGetCode).setOnClickListener {
            val phoneNumber = view!!.findViewById<EditText>(R.id.editPhoneValue).text.toString()
            if (!StringUtils.checkMobilePhone(phoneNumber)) {
                view!!.findViewById<FrameLayout>(R.id.layoutPhone).isActivated = true
                view!!.findViewById<TextView>(R.id.txtErrorInfo).apply {
                    text = "请输入正确的手机号"
                    visibility = View.VISIBLE
                }
                return@setOnClickListener
            }
            presenter.onGetCode(phoneNumber)
        }

        val btnLogin = view!!.findViewById<TextView>(R.id.btnLogin).apply {
            // Wraps the layout's own background in the rounded shadow drawable built by
            // ShadowDrawableHelper.
            background = ShadowDrawableHelper.buttonRadiusDrawable(activity!!, background)
        }
        // Checks run in a fixed order and stop at the first failure: phone format, then the
        // agreement checkbox, then password or code format. Only when all of them pass does it
        // call loginV2, whose third argument is true for SMS code login.
        btnLogin.setOnClickListener {
            val phoneNumber = view!!.findViewById<EditText>(R.id.editPhoneValue).text.toString()
            if (!StringUtils.checkMobilePhone(phoneNumber)) {
                view!!.findViewById<FrameLayout>(R.id.layoutPhone).isActivated = true
                view!!.findViewById<TextView>(R.id.txtErrorInfo).apply {
                    text = "请输入正确的手机号"
                    visibility = View.VISIBLE
                }
                return@setOnClickListener
            }
            val imgCheckboxUserAgreement = view!!.findViewById<DrawIconFontTextView>(R.id.diftUserAgreement)

            // The agreement state is read from the icon text, so the box counts as unchecked only
            // while it shows exactly the icon_unchecked resource.
            if (imgCheckboxUserAgreement.diftIcon == getString(R.string.icon_unchecked)) {
                view!!.findViewById<TextView>(R.id.toastCustomer).visibility = View.VISIBLE
                // Shows the reminder for three seconds, then sets INVISIBLE rather than GONE, so
                // the space it takes stays reserved in the layout.
                view!!.findViewById<TextView>(R.id.toastCustomer).postDelayed(Runnable {
                    view!!.findViewById<TextView>(R.id.toastCustomer).visibility = View.INVISIBLE
                }, 3000)
                return@setOnClickListener
            }
            if (loginByPassword) {
                val password = view!!.findViewById<EditText>(R.id.editPassword).text.toString()
                if (!StringUtils.checkPassword(password)) {
                    view!!.findViewById<LinearLayout>(R.id.layoutCodeOrPassword).apply {
                        isActivated = true
                    }
                    view!!.findViewById<TextView>(R.id.txtErrorInfo).apply {
                        text = "Oops!手机号或密码错误"
                        visibility = View.VISIBLE
                    }

                    return@setOnClickListener
                }
                presenter.loginV2(phoneNumber, password, false)

                // The remember-password choice is applied here, right after loginV2 is called, not
                // in a result callback. If the box is checked, the number, password and saved flag
                // are stored in PwdProvider; if not, clear() is called.
                if (getString(R.string.icon_checked) == view!!.findViewById<DrawIconFontTextView>(R.id.savePWD).diftIcon) {
                    PwdProvider.get().update("account_phone_number", phoneNumber)
                    PwdProvider.get().update("account_pwd", password)
                    PwdProvider.get().update("account_save_selected", true)
                } else {
                    PwdProvider.get().clear()
                }


            } else {
                val smsCode = view!!.findViewById<EditText>(R.id.editPassword).text.toString()
                // StringUtils.checkCode decides whether the code is valid; the length filter set
                // in setLoginByPassword already caps input at four characters in this mode.
                if (!StringUtils.checkCode(smsCode)) {
                    view!!.findViewById<LinearLayout>(R.id.layoutCodeOrPassword).apply {
                        isActivated = true
                    }
                    view!!.findViewById<TextView>(R.id.txtErrorInfo).apply {
                        text = "Oops!手机号或验证码错误"
                        visibility = View.VISIBLE
                    }
                    return@setOnClickListener
                }
                presenter.loginV2(phoneNumber, smsCode, true)
            }
        }

        view!!.findViewById<EditText>(R.id.editPhoneValue).apply {
            setOnClickListener { openInputMethod() }
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // Any edit lifts a phone error flag and hides the shared message. The clear
                    // icon is shown only while the field has focus and holds text.
                    if (view!!.findViewById<FrameLayout>(R.id.layoutPhone).isActivated) {
                        view!!.findViewById<FrameLayout>(R.id.layoutPhone).isActivated = false
                        view!!.findViewById<TextView>(R.id.txtErrorInfo).visibility = View.GONE
                    }

                    view!!.findViewById<IconFontTextView>(R.id.iftClearPhone).visibility =
                            if (hasFocus() && s.isNotEmpty()) View.VISIBLE else View.GONE

                    // When a remembered account exists and the typed number now differs from it,
                    // the prefilled password is emptied so it is not sent with another number.
                    // Once the user has focused the password field, isPasswordEdited keeps their
                    // entry untouched.
                    if (PwdProvider.get().getSaveSelected() && PwdProvider.get().getPhoneNumber().length > 0
                            && s.toString() != PwdProvider.get().getPhoneNumber() && !isPasswordEdited) {
                        view!!.findViewById<EditText>(R.id.editPassword).setText("")
                    }
                }
            })
            // The text watcher only runs on text changes, so focus changes re-evaluate the clear
            // icon here as well.
            setOnFocusChangeListener { _, hasFocus ->
                view!!.findViewById<IconFontTextView>(R.id.iftClearPhone).visibility =
                        if (hasFocus && text.toString().isNotEmpty()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
            }

        }

        // Emptying the field triggers the text watcher above, which hides this icon again.
        view!!.findViewById<IconFontTextView>(R.id.iftClearPhone).setOnClickListener {
            view!!.findViewById<EditText>(R.id.editPhoneValue).setText(null)
        }

        view!!.findViewById<EditText>(R.id.editPassword).apply {
            setOnClickListener { openInputMethod() }
            addTextChangedListener(object : TextWatcherAdapter() {
                // Same error-lifting and clear-icon rules as the phone field, applied to the
                // password or code row.
                override fun afterTextChanged(s: Editable) {
                    if (view!!.findViewById<LinearLayout>(R.id.layoutCodeOrPassword).isActivated) {
                        view!!.findViewById<LinearLayout>(R.id.layoutCodeOrPassword).apply {
                            isActivated = false
                        }
                        view!!.findViewById<TextView>(R.id.txtErrorInfo).visibility = View.GONE
                    }
                    view!!.findViewById<IconFontTextView>(R.id.iftClear).visibility =
                            if (hasFocus() && s.isNotEmpty()) View.VISIBLE else View.GONE
                }
            })
            // Any focus gain marks the password as edited for the phone watcher; losing focus
            // never removes the mark.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) isPasswordEdited = hasFocus
                view!!.findViewById<IconFontTextView>(R.id.iftClear).visibility =
                        if (hasFocus && text.toString().isNotEmpty()) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
            }
        }



        view!!.findViewById<IconFontTextView>(R.id.iftClear).setOnClickListener {
            view!!.findViewById<EditText>(R.id.editPassword).setText(null)
        }
        // Flips the mode; setLoginByPassword then moves the tab bar to match.
        view!!.findViewById<TextView>(R.id.txtToggle).setOnClickListener {
            setLoginByPassword(!loginByPassword)
        }

        setupSavePwd()


        // user agreement checkbox with links to the agreement and privacy pages
        view!!.findViewById<DrawIconFontTextView>(R.id.diftUserAgreement)
                .also { DrawIconFontTextView ->
                    DrawIconFontTextView.movementMethod = LinkMovementMethod.getInstance()
                    // The span offsets index this literal. Characters 7 to 14 are the first
                    // bracketed title, and 15 to the end (length 21) are the second, so changing
                    // the text means updating 7 and 15.
                    val word = "我已阅读并同意《法蝉服务协议》《隐私政策》"


                    val spannableString = SpannableString(word)

                    // Each span colours its range and opens the matching page in
                    // SimpleWebviewActivity. The LinkMovementMethod set above is what lets these
                    // spans receive taps.
                    spannableString.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.run {
                                color = ContextCompat.getColor(activity!!, R.color.cooperate_color_fachan_blue)
                            }
                        }

                        override fun onClick(textView: View) {
                            SimpleWebviewActivity.newIntent(DrawIconFontTextView.context, userAgreement(), "法蝉服务协议")
                                .run { startActivity(this) }
                        }
                    }, 7, 15, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    spannableString.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            ds.run {
                                color = ContextCompat.getColor(activity!!, R.color.cooperate_color_fachan_blue)
                            }
                        }

                        override fun onClick(textView: View) {
                            SimpleWebviewActivity.newIntent(DrawIconFontTextView.context, userPrivacy(), "法蝉隐私政策")
                                .run { startActivity(this) }
                        }
                    }, 15, spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    DrawIconFontTextView.text = spannableString
                }.also { DrawIconFontTextView ->
                    DrawIconFontTextView.singleClick {
                        if (DrawIconFontTextView.diftIcon == getString(R.string.icon_unchecked)) {
                            DrawIconFontTextView.setIcon(getString(R.string.icon_checked))
                            DrawIconFontTextView.setColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_fachan_blue))
                        } else {
                            DrawIconFontTextView.setIcon(getString(R.string.icon_unchecked))
                            DrawIconFontTextView.setColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_weak))
                        }
                    }
                }


        // Restores the mode that onDestroyView saved under loginMethod, and defaults to password
        // mode when no arguments exist.
        setLoginByPassword(arguments?.getBoolean("loginMethod", true) ?: true)

        view!!.findViewById<TextView>(R.id.btnRegister).singleClick {
            RegisterTryFragmentDialog().show(childFragmentManager, "RegisterTryFragmentDialog")
        }

        view!!.findViewById<TextView>(R.id.btnRegister).post {
            if (arguments != null && arguments!!.getBoolean("show_90022_error", false)) {
                showLoginFailureDialog(90022, "您购买的法蝉服务已过期，如需继续使用，可拨打客服电话：130-0000-0000")
            }
        }



        // Runs in a later pass of the message queue, after setLoginByPassword above has already
        // emptied the password field. The phone is filled first and equals the remembered number,
        // so the phone watcher's clearing condition is false.
        view!!.findViewById<EditText>(R.id.editPassword).post {
            val saveSelected = PwdProvider.get().getSaveSelected()

            if (saveSelected) {

                val pwd = PwdProvider.get().getPwd()
                val phoneNumber = PwdProvider.get().getPhoneNumber()
                view!!.findViewById<EditText>(R.id.editPhoneValue).run {
                    setText(phoneNumber)
                }
                view!!.findViewById<EditText>(R.id.editPassword).run {
                    setText(pwd)
                }
            }

            // The checkbox mirrors the saved flag in both icon and colour, so a later login keeps
            // storing credentials unless the user unticks it.
            view!!.findViewById<DrawIconFontTextView>(R.id.savePWD).run {
                setIcon(getString(if (saveSelected) R.string.icon_checked else R.string.icon_unchecked))
                setColor(ContextCompat.getColor(requireContext(), if (saveSelected) R.color.cooperate_color_fachan_blue else R.color.cooperate_color_text_weak))
            }
        }
    }


    /**
     * Same icon-as-state toggle as the agreement box. The login handler compares savePWD's icon
     * with icon_checked to decide between storing and clearing credentials.
     */
    private fun setupSavePwd() {
        view!!.findViewById<DrawIconFontTextView>(R.id.savePWD).also { dIFTView ->
            dIFTView.singleClick {
                if (dIFTView.diftIcon == getString(R.string.icon_unchecked)) {
                    dIFTView.setIcon(getString(R.string.icon_checked))
                    dIFTView.setColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_fachan_blue))
                } else {
                    dIFTView.setIcon(getString(R.string.icon_unchecked))
                    dIFTView.setColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_weak))
                }
            }
        }
    }

    override fun createPresenter(): LoginContract.Presenter = LoginPresenter(this, LoginModule())

    /**
     * Called once a code has been sent. It starts the 60-second countdown and disables the label
     * until the timer's onFinish re-enables it.
     */
    override fun showGetCodeSuccess() {
        timer.start()
        view!!.findViewById<TextView>(R.id.txtGetCode).isClickable = false
        view!!.findViewById<TextView>(R.id.txtGetCode).setTextColor(ContextCompat.getColor(activity!!, R.color.colorMiddleGray))
    }

    /**
     * The parameter shadows the field, so the default text follows the mode the caller passes, not
     * the current one. An empty showContent picks the mode's default message; otherwise the given
     * text is shown. Both rows are flagged, and the next edit in either field clears the flag.
     */
    override fun showLoginFailure(loginByPassword: Boolean, showContent: String) {
        if (showContent.isNullOrEmpty()) {
            if (loginByPassword) {
                view!!.findViewById<TextView>(R.id.txtErrorInfo)?.let {
                    it.text = "Oops!手机号或密码错误"
                }
            } else {
                view!!.findViewById<TextView>(R.id.txtErrorInfo)?.let {
                    it.text = "Oops!手机号或验证码错误"
                }
            }
        } else {
            view!!.findViewById<TextView>(R.id.txtErrorInfo)?.let {
                it.text = showContent
            }
        }
        view!!.findViewById<FrameLayout>(R.id.layoutPhone)?.isActivated = true
        view!!.findViewById<LinearLayout>(R.id.layoutCodeOrPassword)?.isActivated = true
        view!!.findViewById<TextView>(R.id.txtErrorInfo)?.visibility = View.VISIBLE
    }

    /**
     * Only codes 2 and 90003 build a dialog; for any other code this method shows nothing.
     */
    override fun showLoginFailureDialog(code: Int, msg: String) {
        if (code == 2) {
            val content = SpannableString(msg)
            // The tappable part starts just after the first full-width colon. A colon at index 27
            // gives a span from 28 to the end. With no colon, indexOf returns -1, the span starts
            // at 0, and the whole message becomes tappable.
            val lastIndex = msg.indexOf("：")
            content.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.run {
                        color = ContextCompat.getColor(activity!!, R.color.cooperate_color_fachan_blue)
                    }
                }

                override fun onClick(widget: View) {
                    callService()
                }
            }, lastIndex + 1, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            SimpleMessageDialog.newRishTextMessageInstance("登录失败", content, "联系客服", "稍后联系")
                .apply {
                    // The positive button opens the dialler and dismisses the dialog; the negative
                    // button only dismisses it.
                    setOnClickListener(DialogInterface.OnClickListener { di, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                callService()
                                di?.dismiss()
                            }
                            DialogInterface.BUTTON_NEGATIVE -> {
                                di?.dismiss()
                            }
                            else -> {
                            }
                        }
                    })
                }
                .show(childFragmentManager, "DIALOG")
        } else if (code == 90003) {
            if (code == 90003) {
                // The fixed offset 28 is the index just after the full-width colon in this
                // literal, so the span covers the trailing phone number. It has to move whenever
                // the text changes.
                val content = SpannableString("您还未购买法蝉服务，如需试用或了解更多，可拨打客服电话：130-0000-0000")
                content.setSpan(object : ClickableSpan() {
                    override fun updateDrawState(ds: TextPaint) {
                        ds.run {
                            color = ContextCompat.getColor(activity!!, R.color.cooperate_color_fachan_blue)
                        }
                    }

                    override fun onClick(widget: View) {
                        callService()
                    }
                }, 28, content.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                SimpleMessageDialog.newRishTextMessageInstance("登录失败", content, "联系客服", "稍后联系")
                    .apply {
                        setOnClickListener(DialogInterface.OnClickListener { di, which ->
                            when (which) {
                                DialogInterface.BUTTON_POSITIVE -> {
                                    callService()
                                    di?.dismiss()
                                }
                                DialogInterface.BUTTON_NEGATIVE -> {
                                    di?.dismiss()
                                }
                                else -> {
                                }
                            }
                        })
                    }
                    .show(childFragmentManager, "DIALOG")
            }

        }

    }

    /**
     * ACTION_DIAL only opens the dialler with the number filled in; the user still places the
     * call, so no call permission is involved.
     */
    private fun callService() {
        val uri = Uri.parse("tel:13000000000")
        val callIntent = Intent(Intent.ACTION_DIAL, uri)
        startActivity(callIntent)
    }


    /**
     * Hides the keyboard, then adds the profile-completion fragment with the token to the
     * activity's container. The password field is emptied afterwards.
     */
    override fun skipToCompleteInformation(tokenBean: TokenBean) {
        closeInputMethodAndClearFocus(view!!.findViewById<EditText>(R.id.editPassword))
        ActivityUtils.add(
            activity!!.supportFragmentManager,
            R.id.fragment_container,
            UserInformationFragment.newInstance(tokenBean, 0),
            UserInformationFragment::class.java.simpleName
        )
        view!!.findViewById<EditText>(R.id.editPassword).setText(null)

    }

    /**
     * Starts the home screen, then finishes the host activity 500 ms later. The posted null check
     * skips finish if the fragment has lost its activity by then.
     */
    override fun skipMain() {
        closeInputMethodAndClearFocus(view!!.findViewById<EditText>(R.id.editPassword))
        activity!!.startHomePage()
        view!!.findViewById<FrameLayout>(R.id.layoutPhone).postDelayed({
            if (activity != null)
                activity?.finish()
        }, 500L)
    }

    /**
     * Order decides the route. A first login goes to profile completion even for a visitor, a
     * visitor goes to VisitorActivity, and a null userInfo or any other case goes to the home
     * screen.
     */
    private fun checkLawFirmCooperateUpdateStatus(tokenBean: TokenBean) {
        when {
            tokenBean.userInfo?.firstLogin == true -> skipToCompleteInformation(tokenBean)
            tokenBean.userInfo?.isVisitor == true -> skipToVisitor()
            else -> skipMain()
        }
    }


    /**
     * Starts the visitor screen through startActivityWithTransition, with the same 500 ms delayed
     * finish as skipMain.
     */
    override fun skipToVisitor() {
        startActivityWithTransition(Intent(activity, VisitorActivity::class.java))
        view!!.findViewById<FrameLayout>(R.id.layoutPhone).postDelayed({
            if (activity != null)
                activity?.finish()
        }, 500L)
    }

    /**
     * Entry point after login: the presenter hands over the token, and
     * checkLawFirmCooperateUpdateStatus decides where to go.
     */
    override fun checkUpgradeInfo(t: TokenBean) {
        checkLawFirmCooperateUpdateStatus(t)
    }

    /**
     * Saves the current mode into the arguments, creating a Bundle if none exists, so the next
     * initView restores it. Fragment rejects setArguments once its state is saved, so that case
     * returns first.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (isStateSaved)
            return
        if (arguments == null)
            arguments = Bundle()
        arguments!!.putBoolean("loginMethod", loginByPassword)
        timer.cancel()
    }

    /**
     * Runs the base handling first, then maps specific codes. HTTP 400 with 90008 shows the
     * rate-limit message inline. HTTP 401 with 91027 shows the closed-account message inline and
     * as a toast. HTTP 400 with code 2 adds nothing here. Anything else, including null, is shown
     * as a toast with its message or a fallback text.
     */
    override fun showError(t: Throwable?) {
        super.showError(t)
        if (t is Http400Exception && t.code == 90008) {  //获取验证码次数太频繁
            view!!.findViewById<TextView>(R.id.txtErrorInfo).apply {
                text = "获取验证码太频繁，请1小时后再试"
                visibility = View.VISIBLE
            }
        } else if (t is Http401Exception && t.code == 91027) {  //"账号已注销，请联系法蝉工作人员"
            view!!.findViewById<TextView>(R.id.txtErrorInfo).apply {
                text = "账号已注销，请联系法蝉工作人员"
                visibility = View.VISIBLE
            }
            ToastUtils.showToast("账号已注销，请联系法蝉工作人员")
        } else if (!(t is Http400Exception && t.code == 2)) {
            ToastUtils.showToast(t?.message ?: "登录失败")
        }
    }
}
