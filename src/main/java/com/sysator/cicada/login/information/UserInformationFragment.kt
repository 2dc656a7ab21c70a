/*
 * Collects user details in one of two modes, fixed by the target argument through isCompleteInfo:
 * completing an existing account (name, organization, password) or registering a trial account
 * (name, title from a popup, organization, phone, SMS code). The mode sets the title and button
 * text, which field groups are visible, which validation rules btnComplete applies and which
 * presenter method gets the input. Every text field shares one pattern: its clear icon shows only
 * while the field is focused and non-empty, and its activated state marks a failed rule until the
 * next edit clears it along with the shared txtErrorInfo. The presenter answers through the View
 * methods: showGetCodeSuccess starts a 60-second countdown on the get-code button, showError and
 * showRegisterFailure fill txtErrorInfo, and the open and skip methods navigate and then finish
 * the activity after 500 ms. The countdown is cancelled in onDestroyView because its callbacks
 * update views.
 */
package com.sysator.cicada.login.information

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.utils.StringUtils
import com.sysator.cicada.R
import com.sysator.cicada.WebViewActivity
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.exception.Http400Exception
import com.sysator.cicada.base.mvp.PresenterFragment
import com.sysator.cicada.bean.TokenBean
import com.sysator.cicada.login.visitor.VisitorActivity
import com.sysator.cicada.view.iconfont.IconFontTextView
import com.sysator.cicada.view.popupwindow.SingleChoicePopupWindow
import com.sysator.cicada.cacheSession
import com.sysator.cicada.closeInputMethodAndClearFocus
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.startHomePage
import com.sysator.cicada.userAgreement

import kotlinx.android.synthetic.main.fragment_user_information.*

class UserInformationFragment : PresenterFragment<UserInformationContract.Presenter>(), UserInformationContract.View {

    // The arguments bundle carries the token and target; the lazy properties below read them back
    // on first use, so a fragment rebuilt from its saved arguments keeps the same mode.
    companion object {
        private const val EXTRA_TOKEN = "token"
        private const val EXTRA_TARGET = "target"

        /**
         * With both defaults the target is 0 (complete-info mode) and the token is null, so
         * tokenBean falls back to an empty TokenBean().
         */
        fun newInstance(token: TokenBean? = null, target: Int = 0): UserInformationFragment{
            val fragment = UserInformationFragment()
            val args = Bundle()
            args.putParcelable(EXTRA_TOKEN, token)
            args.putInt(EXTRA_TARGET, target)
            fragment.arguments = args
            return fragment
        }
    }

    // Index into titleItems for the current title, shared by the popup's checked row and the text
    // shown in editIdentificationValue.
    var selectPosition = 0

    // The first entry has trailing spaces; every place that shows a choice trims it, while the
    // popup gets the list unchanged, and the trimmed text is what onRegisterAccount receives.
    val titleItems = arrayListOf(
        "律所主任                                            "
        , "合伙人"
        , "主办律师"
        , "律师助理"
    )

    // Never null: a missing token argument yields a fresh TokenBean(), whose userInfo may then be
    // null when the name and organization are prefilled.
    private val tokenBean : TokenBean by lazy {
        arguments?.getParcelable<TokenBean>(EXTRA_TOKEN)?: TokenBean()
    }

    // Nullable Int: with no arguments bundle the value is null, which does not equal 0, so
    // isCompleteInfo is false and the register mode applies.
    private val target by lazy {
        arguments?.getInt(EXTRA_TARGET)
    }

    override fun createPresenter() = UserInformationPostPresenter(this, UserInformationPostModule())

    override fun getLayoutId() = R.layout.fragment_user_information

    override fun initView() {
        titleBar.apply {
            elevation = 0f
            setBackgroundColor(Color.TRANSPARENT)
        }
        iftActionLeft.apply {
            setIcon(0, 14, getString(R.string.icon_left_allow))
            setOnClickListener {
                activity?.onBackPressed()
            }
        }
        // Title and button text both follow the mode, so the complete-info mode shows its own
        // strings and the register mode shows the confirm string.
        iftTitle.text = if (isCompleteInfo()) "完善信息" else "注册试用"
        btnComplete.text = getString(if (isCompleteInfo()) R.string.fragment_user_information_complete else R.string.confirm)
        iftActionRight.visibility = View.GONE

        // Hides the field groups the current mode does not validate, so the user only sees what
        // btnComplete checks.
        setVisibility(isCompleteInfo())

        editUsernameValue.apply {
            // Only the complete-info mode prefills the name from the token; registration starts
            // empty.
            setText(if (isCompleteInfo())  tokenBean.userInfo?.name else "")
            setOnClickListener {
                this.openInputMethod()
            }
            // btnComplete sets isActivated to mark this field as failing; the first edit
            // afterwards resets the mark and hides txtErrorInfo.
            addTextChangedListener((object : TextWatcherAdapter() {
                override fun afterTextChanged(value: Editable) {
                    iftClearUsername.visibility = if (editUsernameValue.isFocused && value.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (editUsernameValue.isActivated){
                        editUsernameValue.isActivated = false
                        txtErrorInfo.visibility = View.GONE
                    }
                }
            }))
            // The text watcher fires only on edits, so this listener shows the clear icon when a
            // filled field gains focus and hides it when focus leaves.
            setOnFocusChangeListener { _, hasFocus ->
                iftClearUsername.visibility = if (hasFocus && editUsernameValue.text.toString().isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        editOrganizationValue.apply {
            // Prefilled from the token's organization in complete-info mode, the same way as the
            // name.
            setText(if (isCompleteInfo())  tokenBean.userInfo?.orgName else "")
            setOnClickListener {
                this.openInputMethod()
            }
            addTextChangedListener((object : TextWatcherAdapter() {
                override fun afterTextChanged(value: Editable) {
                    iftClearOrganization.visibility = if (editOrganizationValue.isFocused && value.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (editOrganizationValue.isActivated){
                        editOrganizationValue.isActivated = false
                        txtErrorInfo.visibility = View.GONE
                    }
                }
            }))
            setOnFocusChangeListener { _, hasFocus ->
                iftClearOrganization.visibility = if (hasFocus && editOrganizationValue.text.toString().isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }

        // The password is never prefilled; it is only validated in complete-info mode.
        editPasswordValue.apply {
            setOnClickListener {
                this.openInputMethod()
            }
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(value: Editable) {
                    iftClearPassword.visibility = if (editPasswordValue.isFocused&& value.isNotEmpty()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (editPasswordValue.isActivated){
                        editPasswordValue.isActivated = false
                        txtErrorInfo.visibility = View.GONE
                    }
                }
            })
            setOnFocusChangeListener { _, hasFocus ->
                iftClearPassword.visibility = if (hasFocus && editPasswordValue.text.toString().isNotEmpty()) {
                   View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }


        // Clearing the text runs the field's watcher, which then hides this icon because the value
        // is empty.
        iftClearUsername.setOnClickListener {
            editUsernameValue.setText(null)
        }

        iftClearOrganization.setOnClickListener {
            editOrganizationValue.setText(null)
        }

        iftClearPassword.setOnClickListener {
            editPasswordValue.setText(null)
        }

        iftClearPhone.setOnClickListener {
            editPhoneValue.setText(null)
        }

        iftClearVerification.setOnClickListener {
            editVerificationValue.setText(null)
        }

        // Shows the default title (index 0) before any popup choice is made.
        editIdentificationValue.setText(titleItems[selectPosition].trim())
        iftIdentification.setIcon(0, 11, R.string.icon_title_dropdown)
        // Each click builds a new popup marked with the current selection; picking a row updates
        // selectPosition and the shown text.
        editIdentificationValue.singleClick {
            val singlePopupWindow = SingleChoicePopupWindow(0f)
            singlePopupWindow.setCheckedPosition(selectPosition)
            singlePopupWindow.setItemCheckedListener {
                selectPosition = it
                editIdentificationValue.setText(titleItems[selectPosition].trim())
            }
            // Turns the arrow back to 0 degrees over 200 ms whenever the popup closes, whether or
            // not a row was picked.
            singlePopupWindow.setOnDismissListener {
                ViewCompat.animate(iftIdentification)
                    .rotation(0f)
                    .setDuration(200)
                    .start()
            }
            // The popup is only created while the fragment is attached to an activity.
            activity?.let { singlePopupWindow.create(it, titleItems) }
            // The popup is shown as the start action of the 200 ms rotation to 180 degrees, so it
            // opens as the arrow starts to turn.
            ViewCompat.animate(iftIdentification)
                .withStartAction {
                    singlePopupWindow.show(editIdentificationValue)
                }
                .rotation(180f)
                .setDuration(200)
                .start()
        }

        diftUserAgreement.apply {
            // Without LinkMovementMethod taps on the ClickableSpan would not reach onClick.
            movementMethod = LinkMovementMethod.getInstance()
            val spannableString = SpannableString("我已阅读并同意《法蝉用户协议》")
            // The last 8 characters (the agreement title) open the agreement page
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(activity, WebViewActivity::class.java)
                        .putExtra("link", userAgreement())
                        .putExtra("title", "法蝉用户协议")
                    )
                }

                // Sets only the link color; because super is not called, the default underline is
                // not applied.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(activity!!,R.color.cooperate_color_fachan_blue)
                }
            }, spannableString.length -8, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spannableString
            // Works as a checkbox: comparing the current icon with the unchecked icon string
            // decides whether to switch to checked (blue) or back to unchecked (weak text color).
            singleClick {
                if (getDIFTIcon() == getString(R.string.icon_unchecked)) {
                    setIcon(getString(R.string.icon_checked))
                    setColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_fachan_blue))
                } else {
                    setIcon(getString(R.string.icon_unchecked))
                    setColor(ContextCompat.getColor(requireContext(), R.color.cooperate_color_text_weak))
                }
            }
        }

        // Initial clickable state of the get-code button; the countdown's onFinish restores the
        // same text, clickability and color.
        txtGetCode.apply {
            text = "获取验证码"
            isClickable = true
            setTextColor(ContextCompat.getColor(activity!!,R.color.colorDarkGray))
            singleClick {
                when {
                    // The phone is checked locally first, so an invalid number never reaches the
                    // presenter and only the error text is shown.
                    !StringUtils.checkMobilePhone(editPhoneValue.text.toString()) -> {
                        txtErrorInfo.text = "请输入正确的手机号"
                        txtErrorInfo.visibility = View.VISIBLE
                        return@singleClick
                    }
                    else -> {
                        txtErrorInfo.visibility = View.GONE
                        // If the request succeeds, the presenter is expected to call
                        // showGetCodeSuccess, which disables this button for the countdown.
                        presenter.onGetCode(editPhoneValue.text.toString())
                    }
                }
            }
        }

        // Phone and verification fields get the same clear-icon and error-reset behavior through
        // the shared helper.
        setClearBtn(editPhoneValue, iftClearPhone)

        setClearBtn(editVerificationValue, iftClearVerification)

        btnComplete.apply {
            // Wraps the layout's background in the helper's rounded drawable.
            background = ShadowDrawableHelper.buttonRadiusDrawable(activity!!, background)
            singleClick {
                // Rules are tried in order and the first failure wins, so only one message shows
                // at a time; for example in register mode with name and organization filled but an
                // empty phone, the phone-empty branch fires and the format check is not reached.
                when {
                    // Trimmed length below 2 fails, for example " A " trims to "A" with length 1.
                    editUsernameValue.text.toString().trim().length < 2 -> {
                        editUsernameValue.isActivated = true
                        txtErrorInfo.text = "请输入2-6字的姓名"
                        txtErrorInfo.visibility = View.VISIBLE
                        return@singleClick
                    }
                    (editOrganizationValue.text.toString().trim().isEmpty()) -> {
                        txtErrorInfo.text = "请输入律所名称（不超过50字）"
                        txtErrorInfo.visibility = View.VISIBLE
                        if (editOrganizationValue.text.toString().trim().isEmpty()) {
                            editOrganizationValue.isActivated = true
                        }
                        return@singleClick
                    }
                    // Only the complete-info mode checks the password format; the phone and code
                    // branches below apply only to the register mode.
                    isCompleteInfo() && !StringUtils.checkPassword(editPasswordValue.text.toString().trim())-> {
                        editPasswordValue.isActivated = true
                        txtErrorInfo.text = "密码格式错误，请重新输入"
                        txtErrorInfo.visibility = View.VISIBLE
                        return@singleClick
                    }
                    !isCompleteInfo() && editPhoneValue.text.toString().trim().isEmpty() -> {
                        txtErrorInfo.text = getString(R.string.please_input_your_phone_num)
                        txtErrorInfo.visibility = View.VISIBLE
                        editPhoneValue.isActivated = true
                        return@singleClick
                    }
                    !isCompleteInfo() && !StringUtils.checkMobilePhone(editPhoneValue.text.toString().trim()) -> {
                        txtErrorInfo.text = "请输入正确的手机号"
                        txtErrorInfo.visibility = View.VISIBLE
                        editPhoneValue.isActivated = true
                        return@singleClick
                    }
                    !isCompleteInfo() && editVerificationValue.text.toString().trim().isEmpty() -> {
                        txtErrorInfo.text = getString(R.string.please_input_verification_code)
                        txtErrorInfo.visibility = View.VISIBLE
                        editVerificationValue.isActivated = true
                        return@singleClick
                    }
                    else -> {}
                }
                // Reached only when no branch returned, so any earlier error text is cleared
                // before sending.
                txtErrorInfo.visibility = View.GONE
                // Complete-info mode sends the token with the trimmed name, organization and
                // password; register mode sends the trimmed name, title text, organization, phone
                // and code instead.
                if (isCompleteInfo()){
                    presenter.onPostUserInformation(
                        tokenBean,
                        editUsernameValue.text.toString().trim(),
                        editOrganizationValue.text.toString().trim(),
                        editPasswordValue.text.toString().trim()
                    )
                }else {
                    presenter.onRegisterAccount(
                        editUsernameValue.text.toString().trim(),
                        editIdentificationValue.text.toString().trim(),
                        editOrganizationValue.text.toString().trim(),
                        editPhoneValue.text.toString().trim(),
                        editVerificationValue.text.toString().trim()
                    )
                }
            }
        }
    }

    // The g-prefixed views switch whole field groups; the agreement row is visible in both modes,
    // and the clear icons of the fields that start empty begin hidden.
    private fun setVisibility(isCompleteInfo: Boolean) {
        if (isCompleteInfo){
            gPassword.visibility = View.VISIBLE
            gIdentification.visibility = View.GONE
            gPhoneNum.visibility = View.GONE
            gVerification.visibility = View.GONE
            flUserAgreement.visibility = View.VISIBLE
            iftClearPassword.visibility = View.GONE
        }else {
            gPassword.visibility = View.GONE
            gIdentification.visibility = View.VISIBLE
            gPhoneNum.visibility = View.VISIBLE
            gVerification.visibility = View.VISIBLE
            flUserAgreement.visibility = View.VISIBLE
            iftClearPhone.visibility = View.GONE
            iftClearVerification.visibility = View.GONE
        }
    }

    // Parameters are nullable; with a null editValue nothing is wired, and a null iftClear just
    // skips the visibility updates.
    private fun setClearBtn(editValue: EditText?, iftClear: IconFontTextView?) {
        // Uses singleClick rather than a plain click listener to open the keyboard.
        editValue?.singleClick {
            editValue.openInputMethod()
        }
        editValue?.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(value: Editable) {
                iftClear?.visibility = if (editValue.isFocused&& value.isNotEmpty()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (editValue.isActivated){
                    editValue.isActivated = false
                    txtErrorInfo.visibility = View.GONE
                }
            }
        })
        editValue?.setOnFocusChangeListener { _, hasFocus ->
            iftClear?.visibility = if (hasFocus && editValue.text.toString().isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    override fun onDestroyView() {
        // Cancelled before super so no tick or finish runs against the destroyed view; a new view
        // gets a clickable button again from initView.
        timer.cancel()
        super.onDestroyView()
    }

    // Starts the 60 s countdown and greys out the get-code button, which stays unclickable until
    // onFinish.
    override fun showGetCodeSuccess() {
        timer.start()
        txtGetCode.isClickable = false
        txtGetCode.setTextColor(ContextCompat.getColor(activity!!, R.color.colorMiddleGray))
        txtErrorInfo?.visibility = View.GONE
    }

    override fun openHome() {
        // Only acts in complete-info mode: caches the token as the session, opens the home page,
        // then finishes the activity 500 ms later via a runnable posted on a view; in register
        // mode the call does nothing.
        if (isCompleteInfo()) {
            cacheSession(tokenBean)
            activity!!.startHomePage()
            editUsernameValue.postDelayed({activity?.finish()}, 500)
        }
    }

    override fun openVisitor() {
        // Same sequence as openHome, but the next screen is VisitorActivity.
        if (isCompleteInfo()) {
            cacheSession(tokenBean)
            startActivityWithTransition(Intent(activity, VisitorActivity::class.java))
            editUsernameValue.postDelayed({activity?.finish()}, 500)
        }
    }

    // Target 0 completes an existing account; any other target registers a new one
    fun isCompleteInfo() = target == 0

    @SuppressLint("SetTextI18n")
    override fun showError(t: Throwable?) {
        super.showError(t)
        // A non-HTTP-400 throwable gives a null code, so it falls to the empty branch.
        val httpException = t as? Http400Exception
        when (httpException?.code){
            // Only code 90008 gets its own message in txtErrorInfo; every other error shows
            // nothing beyond what super.showError does.
            90008 -> {
                txtErrorInfo.text = "获取验证码太频繁，请1小时后再试"
                txtErrorInfo.visibility = View.VISIBLE
            }else -> {

            }
        }
    }

    override fun skipMain() {
        // Closes the keyboard before leaving; unlike openHome, no session is cached here.
        editPhoneValue.closeInputMethodAndClearFocus()
        activity!!.startHomePage()
        editPhoneValue.postDelayed({activity?.finish()}, 500)
    }

    override fun skipToVisitor() {
        // Starts VisitorActivity with a transition and finishes the current activity 500 ms later.
        startActivityWithTransition(Intent(activity, VisitorActivity::class.java))
        editPhoneValue.postDelayed({activity?.finish()}, 500)
    }

    @SuppressLint("SetTextI18n")
    override fun showRegisterFailure(loginByPassword: Boolean, showContent: String?) {
        // Shows the server's text when it is non-null and non-empty, otherwise a fixed generic
        // message.
        if (!TextUtils.isEmpty(showContent)){
            txtErrorInfo?.text = showContent
        }else {
            txtErrorInfo?.text = "服务异常，请重试！"
        }
        txtErrorInfo?.visibility = View.VISIBLE
    }

    // Counts down 60 s with a tick each second; it is cancelled when the fragment's view is destroyed.
    private val timer = object: CountDownTimer(60000, 1000){
        // Restores the button to its initial clickable state with the original text and dark grey
        // color.
        override fun onFinish() {
            txtGetCode?.apply {
                isClickable = true
                text = "获取验证码"
                setTextColor(ContextCompat.getColor(activity!!, R.color.colorDarkGray))
            }
        }

        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59,000 ms shows "(59s)" and 58,999 ms shows "(58s)".
            txtGetCode?.text = "(${millisUntilFinished / 1000}s)"
        }
    }

}
