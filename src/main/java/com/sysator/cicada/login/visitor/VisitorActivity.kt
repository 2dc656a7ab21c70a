/*
 * Shows the screen a signed-in visitor sees before being admitted, with a popup menu for
 * refreshing permission, opening the about page or logging out, and a booking button. The activity
 * is the View of an MVP trio: taps go to the presenter's refresh and onBook, and the presenter
 * answers through showUserClientChanged, showBookStatus and showLoadingView. A one-shot flag keeps
 * the first showUserClientChanged callback from showing the visitor toast. Every exit from this
 * screen, to the home page or to login, starts the next activity first and then finishes this one
 * after a 500 ms delay posted on the title bar.
 */
package com.sysator.cicada.login.visitor

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.sysator.cicada.R
import com.sysator.cicada.base.mvp.PresenterActivity
import com.sysator.cicada.base.provider.SessionProvider
import com.sysator.cicada.base.provider.TokenProvider
import com.sysator.cicada.login.LoginActivity
import com.sysator.cicada.personal.view.AboutActivity
import com.sysator.cicada.ShadowDrawableHelper
import com.sysator.cicada.startHomePage
import com.sysator.cicada.utils.ToastUtils
import com.sysator.cicada.utils.WindowUtils
import com.sysator.cicada.view.popupwindow.BottomActionPopupWindow
import kotlinx.android.synthetic.main.activity_visitor.*

class VisitorActivity : PresenterActivity<VisitorContract.Presenter>(), VisitorContract.View {

    // Stays true only until showUserClientChanged runs once, so it decides whether the
    // still-a-visitor toast may appear.
    private var first = true

    override fun initView() {
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorWindowBackground)
        titleBar.setBackgroundColor(Color.TRANSPARENT)
        titleBar.elevation = 0.0f
        iftTitle.text = "欢迎使用法蝉"
        iftActionLeft.visibility = View.GONE
        with(iftActionRight) {
            setIcon(0, 14, getString(R.string.icon_more))
            setOnClickListener {
                val window = BottomActionPopupWindow(this@VisitorActivity)
                window.setItems(arrayListOf("刷新权限", "关于法蝉", "退出登录"))
                window.setCancel("取消")
                window.setColorStateList(R.color.common_error_darkgray_textcolor)
                // Marks index 2, the logout entry, as the checked item of the popup.
                window.setCheckedPosition(2)
                // The index follows the item list above, so 0 refreshes, 1 opens the about page
                // and 2 logs out; any other index does nothing.
                window.setItemCheckedListener {
                    when (it) {
                        0 -> {
                            presenter.refresh()
                        }

                        1 -> startActivityWithTransition(Intent(this@VisitorActivity, AboutActivity::class.java))

                        2 -> logout()
                    }
                }
                window.show(titleBar)
            }
        }
        with(txtContent) {
            val spans = getString(R.string.activity_visitor_content)
            val spanString = SpannableString(spans)
            // Colors characters from index 1 up to but not including index 10 of the resource
            // text, so that string must hold at least 10 characters or setSpan throws.
            spanString.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@VisitorActivity, R.color.colorDarkGray)), 1, 10, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            text = spanString
        }
        with(btnBook) {
            // Wraps the button's current background, so it must run before any other code replaces
            // that background.
            this.background = ShadowDrawableHelper.buttonRadiusDrawable(this@VisitorActivity, background)
            this.setOnClickListener { presenter.onBook() }
        }
    }

    override fun getContentViewLayoutId(): Int
        = R.layout.activity_visitor

    override fun createPresenter(): VisitorContract.Presenter = VisitorPresenter(this, VisitorModule())

    override fun showLoadingView(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        // Tests the visibility just set, so the animation runs exactly while the bar is shown; the
        // cast requires globalLoading to hold an AnimationDrawable.
        if (progressBar.visibility == View.VISIBLE) {
            (globalLoading.drawable as AnimationDrawable).start()
        } else {
            (globalLoading.drawable as AnimationDrawable).stop()
        }
    }

    // With false the user has been admitted, so the home page opens and this screen closes; with
    // true a toast appears unless this is the first call, so a later refresh that still reports a
    // visitor shows it and an earlier call does not.
    override fun showUserClientChanged(isVisitor: Boolean) {
        if (!isVisitor) {
            startHomePage(this)
            titleBar.postDelayed({ finish() }, 500)
        } else if (!first) {
            ToastUtils.showToast("还未加入团队或律所", false)
        }
        first = false
    }

    override fun showBookStatus(status: Int) {
        with(btnBook) {
            // Only status 1 counts as booked; 0 or any other code keeps the button tappable with
            // the default text.
            val isBooked = (1 == status)
            isClickable = !isBooked
            isEnabled = !isBooked
            text = if (isBooked) "预约成功" else "立即预约"
            // The resize and background swap happen only when booked, and a later non-booked
            // status does not undo them.
            if (isBooked) {
                val params = layoutParams as ViewGroup.MarginLayoutParams
                params.height = WindowUtils.dip2Px(48f)
                params.marginStart = WindowUtils.dip2Px(81f)
                params.marginEnd = WindowUtils.dip2Px(81f)
                requestLayout()
                background = ContextCompat.getDrawable(this@VisitorActivity, R.drawable.visitor_book_button_bg)
            }
            setTextColor(if (isBooked) ContextCompat.getColor(this@VisitorActivity, R.color.colorMiddleGray) else Color.WHITE)
        }
    }

    private fun logout() {
        // Token and session are cleared before the login screen opens, and this screen finishes
        // 500 ms later.
        TokenProvider.get().clear()
        SessionProvider.get().clear()
        LoginActivity.open(this)
        titleBar.postDelayed({ finish() }, 500)
    }
}
