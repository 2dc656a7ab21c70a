/*
 * Resets a password from a verification code sent to a phone number, a new password and a
 * confirmation of it. The activity checks the input locally and hands valid input to the
 * presenter, which calls back into the view methods below to show the number, the countdown,
 * errors and the result. All errors share one warning text. Each error marks a view as activated,
 * and the next edit to that field turns the warning back to the normal format hint.
 */
package com.sysator.cicada.personal.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import com.sysator.cicada.GestureDetectorHolder
import com.sysator.cicada.R
import com.sysator.cicada.base.adapter.TextWatcherAdapter
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.openInputMethod
import com.sysator.cicada.singleClick
import com.sysator.cicada.utils.StringUtils
import kotlinx.android.synthetic.main.activity_password_update.*

class PasswordUpdateActivity : PresenterActivity<PasswordUpdateContract.Presenter>(), PasswordUpdateContract.View {
    // Built only on the first touch event, because dispatchTouchEvent is its only user.
    private val gestureDetectorHolder by lazy {
        GestureDetectorHolder(this)
    }

    companion object {
        /**
         * The extra keys "areaCode" and "phone" must match the ones createPresenter reads back, or
         * the presenter gets no number.
         */
        fun open(context: Context, code: String, phone: String): Intent = Intent(context, PasswordUpdateActivity::class.java)
                .putExtra("areaCode", code).putExtra("phone", phone)
    }

    override fun initView() {
        // Wires the toolbar, the code button and the three fields; each field gets the same set of
        // input-method, focus, text and clear-button handlers.
        this.iftActionLeft.setIcon(0, 14, getString(R.string.icon_left_allow))
        this.iftActionLeft.singleClick { onBackPressed() }

        this.iftTitle.text = "设置密码"

        this.iftActionRight.setIcon(0, 18, getString(R.string.icon_ensure))
        this.iftActionRight.singleClick {
            // All values are trimmed, so a code of " 1234 " passes as "1234" and a password with
            // spaces at its ends is compared without them.
            val code = this.editCode.text.toString().trim()
            val password = this.editPassword.text.toString().trim()
            val password2 = this.editPassword2.text.toString().trim()

            // The checks run in a fixed order and stop at the first failure, so only one error
            // shows at a time; a code of "123" fails the length check before any password is
            // checked.
            if (code.isBlank()) {
                showCodeError("请输入验证码")
                return@singleClick
            }
            // the verification code is exactly four characters long
            if (code.length != 4) {
                showCodeError("验证码错误，请重新输入")
                return@singleClick
            }
            if (TextUtils.isEmpty(password)) {
                showPasswordError("请输入密码")
                return@singleClick
            }
            if (!StringUtils.checkPassword(password)) {
                showPasswordError("密码格式错误，请重新输入")
                return@singleClick
            }
            if (TextUtils.isEmpty(password2)) {
                showPassword2Error("请确认密码")
                return@singleClick
            }
            if (!TextUtils.equals(password, password2)) {
                showPassword2Error("请输入相同的密码")
                return@singleClick
            }

            // The confirmation goes to the presenter as well, even though it has just been checked
            // to equal the password.
            presenter.onUpdatePassword(code, password, password2)
        }
        // Sets the confirm button's starting state while every field is still empty, so it starts
        // unclickable and pale.
        checkIftActionRightClickable()

        this.txtGetCode.singleClick { v ->
            when (v.isEnabled) {
                true -> presenter.onGetCode()
                false -> {
                }
            }
        }

        this.editCode.singleClick {
            this.editCode.openInputMethod()
        }
        this.editCode.setOnFocusChangeListener { _, hasFocus ->
            this.iftClearCode.visibility = if (hasFocus) when (this.editCode.text.isEmpty()) {
                true -> GONE
                else -> VISIBLE
            } else GONE
        }
        this.editCode.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                // Repeats the focus rule on each edit, so typing the first character shows the
                // icon and deleting the last hides it.
                this@PasswordUpdateActivity.iftClearCode.visibility = if (this@PasswordUpdateActivity.editCode.hasFocus()) when (s.isEmpty()) {
                    true -> GONE
                    else -> VISIBLE
                } else GONE
                this@PasswordUpdateActivity.checkIftActionRightClickable()
                // A code error activates layoutCode rather than editCode, so this checks the
                // layout; editing the code clears that error.
                if (this@PasswordUpdateActivity.layoutCode.isActivated) {
                    showNormalWarning()
                    this@PasswordUpdateActivity.layoutCode.isActivated = false
                }
            }
        })
        // Clearing the text triggers afterTextChanged, which hides this icon and updates the
        // confirm button.
        this.iftClearCode.setOnClickListener { this@PasswordUpdateActivity.editCode.setText(null) }

        this.editPassword.singleClick {
            this.editPassword.openInputMethod()
        }
        this.editPassword.setOnFocusChangeListener { _, hasFocus ->
            this.iftClearPassword.visibility = if (hasFocus) when (this.editPassword.text.isEmpty()) {
                true -> GONE
                else -> VISIBLE
            } else GONE
        }
        this.editPassword.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                this@PasswordUpdateActivity.iftClearPassword.visibility = if (this@PasswordUpdateActivity.editPassword.hasFocus()) when (s.isEmpty()) {
                    true -> GONE
                    else -> VISIBLE
                } else GONE
                this@PasswordUpdateActivity.checkIftActionRightClickable()
                // Password errors activate the field itself, which is why this checks editPassword
                // rather than a layout.
                if (this@PasswordUpdateActivity.editPassword.isActivated) {
                    showNormalWarning()
                    this@PasswordUpdateActivity.editPassword.isActivated = false
                }
            }
        })
        this.iftClearPassword.setOnClickListener { this@PasswordUpdateActivity.editPassword.setText(null) }

        this.editPassword2.singleClick {
            this.editPassword2.openInputMethod()
        }
        this.editPassword2.setOnFocusChangeListener { _, hasFocus ->
            this.iftClearPassword2.visibility = if (hasFocus) when (this.editPassword2.text.isEmpty()) {
                true -> GONE
                else -> VISIBLE
            } else GONE
        }
        this.editPassword2.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                this@PasswordUpdateActivity.iftClearPassword2.visibility = if (this@PasswordUpdateActivity.editPassword2.hasFocus()) when (s.isEmpty()) {
                    true -> GONE
                    else -> VISIBLE
                } else GONE
                this@PasswordUpdateActivity.checkIftActionRightClickable()
                if (this@PasswordUpdateActivity.editPassword2.isActivated) {
                    showNormalWarning()
                    this@PasswordUpdateActivity.editPassword2.isActivated = false
                }
            }
        })
        this.iftClearPassword2.setOnClickListener { this@PasswordUpdateActivity.editPassword2.setText(null) }
    }

    // Reads the extras that open() stored, passing the area code and phone number to the
    // presenter.
    override fun createPresenter(): PasswordUpdateContract.Presenter = PasswordUpdatePresenter(this, PasswordUpdateModule(),
            this.intent.getStringExtra("areaCode"),
            this.intent.getStringExtra("phone"))

    override fun getContentViewLayoutId(): Int = R.layout.activity_password_update

    // touches on the listed views are left alone when the gesture holder decides whether to pass the event on
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Because of the short-circuit &&, the activity's normal dispatch runs only when the
        // holder returns true.
        return this.gestureDetectorHolder.dispatchMotionEvent(ev, this.iftActionLeft, this.iftActionRight,
                this.txtGetCode, this.iftClearCode, this.iftClearPassword, this.iftClearPassword2) && super.dispatchTouchEvent(ev)
    }

    override fun showPhoneNumber(code: String, phone: String) {
        // Fills the hint with the area code and number that the presenter supplies.
        this.txtHintContent.text = getString(R.string.activity_password_upload_hint_content, code, phone)
    }

    override fun showTimer(msg: CharSequence) {
        this.txtGetCode.apply {
            // The button is enabled only when the message equals the idle label exactly; any
            // countdown text disables it and turns it gray.
            isEnabled = TextUtils.equals("获取验证码", msg)
            text = msg
            setTextColor(ContextCompat.getColor(this@PasswordUpdateActivity, if (isEnabled) R.color.colorAccent else R.color.colorLightGray))
        }
    }

    override fun showUpdateSuccess(aBoolean: Boolean) {
        // A false result is taken as a wrong code, so it shows as a code error.
        if (aBoolean) {
            setResult(Activity.RESULT_OK)
            onBackPressed()
        } else {
            showCodeError("验证码错误，请重新输入")
        }
    }

    // Restores the gray password-format hint that the error methods replace.
    private fun showNormalWarning() {
        this.txtWarning.setTextColor(ContextCompat.getColor(this, R.color.colorLightGray))
        this.txtWarning.setText(R.string.activity_password_upload_password_format)
    }

    // Public because the contract exposes it, so the presenter can report code errors through the
    // same warning text.
    override fun showCodeError(msg: String) {
        this.txtWarning.setTextColor(ContextCompat.getColor(this, R.color.colorError))
        this.txtWarning.text = msg
        this.layoutCode.isActivated = true
    }

    private fun showPasswordError(msg: String) {
        this.txtWarning.setTextColor(ContextCompat.getColor(this, R.color.colorError))
        this.txtWarning.text = msg
        this.editPassword.isActivated = true
    }

    private fun showPassword2Error(msg: CharSequence) {
        this.txtWarning.setTextColor(ContextCompat.getColor(this, R.color.colorError))
        this.txtWarning.text = msg
        this.editPassword2.isActivated = true
    }

    private fun checkIftActionRightClickable() {
        // Tests the raw text, not trimmed text, so a field holding only spaces still makes the
        // button clickable; the blank checks in the click handler then catch it.
        this.iftActionRight.isClickable = !this.editCode.text.isEmpty() && !this.editPassword.text.isEmpty() && !this.editPassword2.text.isEmpty()
        this.iftActionRight.setTextColor(ContextCompat.getColor(this, if (this.iftActionRight.isClickable) R.color.colorAccent else R.color.colorAccentBlur))
    }
}
