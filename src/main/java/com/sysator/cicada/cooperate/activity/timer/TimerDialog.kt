/*
 * Shows a timer dialog that displays hours and minutes from an "HH:MM:SS" string, spins a hand
 * image once per minute and pulses a background image while timing runs. The host builds it with
 * newInstance, assigns the click callbacks, then pushes updates through setTime and setState.
 * initView reads the arguments, sets fonts, icons and click handlers, and starts the animations
 * when the state is "timeing". startTimerAnimation and stopTimerAnimation share animationStart and
 * initRotation, so after a stop the next start resumes the hand from the angle where it stopped.
 */
package com.sysator.cicada.cooperate.activity.timer

import android.animation.ValueAnimator
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

import com.sysator.cicada.R
import com.sysator.cicada.base.PresenterDialogFragment
import com.sysator.cicada.singleClick
import kotlinx.android.synthetic.main.fragment_coop_project_timer.*

/**
 * @Describe 计时器弹框
 */
class TimerDialog : PresenterDialogFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_coop_project_timer
    /*指针旋转，每分钟一圈*/
    private val animation by lazy {
        ValueAnimator.ofFloat(0F, 360F).apply {
            duration = 1000 * 60L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                // The animator's 0–360 value is offset by the saved angle and wrapped once, e.g.
                // initRotation 300 plus 90 gives 390, shown as 30.
                var f = initRotation + (it.animatedValue as Float)
                if (f > 360) {
                    f -= 360
                }
                ivAnimator.rotation = f
            }
            interpolator = LinearInterpolator()
        }
    }
    /*缩放*/
    private val scale by lazy {
        // Runs from 1 to 0.8734 and back each second, and the same value drives both scale and
        // alpha.
        ValueAnimator.ofFloat(1F, 0.8734F).apply {
            duration =  1000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener {
                val f = it.animatedValue as Float
                ivBg.scaleX = f
                ivBg.scaleY = f
                ivBg.alpha = f
            }
        }
    }

    // Start angle of the hand in degrees, set from the seconds in initView and from the hand's
    // current rotation on every stop.
    var initRotation = 0F

    var onDismissListener: (() -> Unit)? = null

    var clickStarOrSuspend: ((View) -> Unit)? = null
    var clickSave: ((View) -> Unit)? = null
    var clickClose: ((View) -> Unit)? = null

    // Holds one of the state strings that setState handles. In initView only "stop_time" shows the
    // resume icon; any other state shows the stop icon.
    var currentState = "stop_time"
    var currentTime = "00:00:00"

    var animationStart = false

    override fun initView() {
        currentTime = arguments?.getString(CURRENT_TIME) ?: "00:00:00"
        currentState = arguments?.getString(CURRENT_STATE) ?: "stop_time"
        /*字体设置*/
        tvMinute.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf")
        tvColon.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf")
        tvHour.typeface = Typeface.createFromAsset(context?.assets, "DINCond-BoldRegular_0.ttf")
        tvTitle.text = "计时"
        iftClose.singleClick {
            dismissAllowingStateLoss()
        }
        // Expects the "HH:MM:SS" layout: characters 0–1 are hours, 3–4 are minutes and everything
        // from index 6 on is seconds. A shorter string throws here.
        tvHour.text = currentTime.subSequence(0, 2)
        tvMinute.text = currentTime.subSequence(3, 5)
        /*秒数换算成指针角度，每秒6度*/
        initRotation = currentTime.substring(6).toInt() * 6F
        ivAnimator.rotation = initRotation
        iftPause.singleClick {
            clickStarOrSuspend?.invoke(iftPause)
        }
        iftPause.text = ""
        iftPause.setIcon(0, 19,
                iftPause.context.getString(if (currentState != "stop_time") R.string.icon_stop else R.string.icon_go_on))
        // Dismisses first, then calls the dismiss listener, then the save callback.
        btnSave.singleClick {
            dismissAllowingStateLoss()
            onDismissListener?.invoke()
            clickSave?.invoke(btnSave)
        }
        iftCancel.text = ""
        iftCancel.setIcon(0, 26, iftCancel.context.getString(R.string.icon_timer_cancel))
        iftCancel.singleClick {
            clickClose?.invoke(iftClose)
        }
        if (currentState == "timeing") {
            startTimerAnimation()
        }
    }

    fun setTime(time: String) {
        currentTime = time
        tvHour.text = currentTime.substring(0, 2)
        tvMinute.text = currentTime.substring(3, 5)
    }

    // Needs the view to exist, because requireView throws otherwise. "cancel_time" stops the
    // animations and closes the dialog, and an unrecognised state changes nothing.
    fun setState(state: String) {
        when (state) {
            "cancel_time" -> {
                requireView().apply {
                    stopTimerAnimation()
                }
                dismissAllowingStateLoss()
            }
            "start_time", "goon_time" -> {
                requireView().apply {
                    iftPause.text = ""
                    iftPause.setIcon(0, 19, iftPause.context.getString(R.string.icon_stop))
                    startTimerAnimation()
                }
            }
            "stop_time" -> {
                requireView().apply {
                    iftPause.text = ""
                    iftPause.setIcon(0, 19, iftPause.context.getString(R.string.icon_go_on))
                    stopTimerAnimation()
                }
            }
            "timeing" -> {
                requireView().apply {
                    iftPause.text = ""
                    iftPause.setIcon(0, 19, iftPause.context.getString(R.string.icon_stop))
                    // "timeing" can arrive again while the timer runs. Restarting the animator
                    // would reset the hand to the stale initRotation, so the flag skips the
                    // restart.
                    if (!animationStart)
                        startTimerAnimation()
                }
            }
        }
    }

    /*开始动画*/
    private fun startTimerAnimation() {
        animation.start()
        scale.start()
        // Blinks the colon using the hide_or_show animation resource with a decelerating curve.
        val animation = AnimationUtils.loadAnimation(context, R.anim.hide_or_show)
        animation.interpolator = DecelerateInterpolator()
        tvColon.animation = animation
        tvColon.startAnimation(animation)
        animationStart = true
    }

    /*停止动画*/
    private fun stopTimerAnimation() {
        animation.cancel()
        scale.cancel()
        tvColon.clearAnimation()
        animationStart = false
        // The rotation animator restarts from 0 on every start, so storing the hand's angle here
        // lets it resume from where it stopped.
        initRotation = ivAnimator.rotation
    }

    override fun onDestroyView() {
        // Cancels the animators before the view goes away, because their listeners write to its
        // views.
        stopTimerAnimation()
        super.onDestroyView()
    }

    companion object {

        private const val CURRENT_TIME = "current_time"
        private const val CURRENT_STATE = "current_state"

        /**
         * The time must follow "HH:MM:SS", and the state uses the same strings as setState.
         */
        fun newInstance(currentTime: String, currentState: String): TimerDialog {
            return TimerDialog()
                    .apply {
                        arguments = Bundle().apply {
                            putString(CURRENT_TIME, currentTime)
                            putString(CURRENT_STATE, currentState)
                        }
                    }
        }
    }
}
