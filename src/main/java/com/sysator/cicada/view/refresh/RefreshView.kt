/*
 * Pull-to-refresh header that scales an icon up and then rotates it as the user drags, swaps it
 * for a background image while refreshing, and sends the icon off with a shrink animation in state
 * 5. setState records the latest state in status. scrollRate reads status and only moves the icon
 * in the normal state, or in the ready state while the icon is visible. onMeasure forces the
 * height to 50 dp.
 */
package com.sysator.cicada.view.refresh

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.AttrRes
import androidx.core.view.ViewCompat
import cn.appsdream.nestrefresh.base.AbsRefreshLayout
import com.bumptech.glide.Glide
import com.sysator.cicada.R
import com.sysator.cicada.utils.LogUtils
import com.sysator.cicada.utils.WindowUtils
import kotlin.math.max
import kotlin.math.min

class RefreshView : FrameLayout, AbsRefreshLayout.LoaderDecor {

    private companion object {
        private val TAG = RefreshView::class.java.simpleName
        const val MAX_SCALE = 1.0f
        const val MIN_SCALE = 0.1f
        const val INIT_ROTATION = 15.0f
        const val MAX_ROTATION = -30.0f
    }


    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, @AttrRes defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)


    /**
     * Starts at 0. It is read by scrollRate and by setState's duplicate check.
     */
    private var status = 0
    private val imgBg: ImageView
    private val imgRefresh: ImageView

    init {
        // 背景图片
        imgBg = ImageView(context).apply {
            val params = LayoutParams(LayoutParams.MATCH_PARENT, WindowUtils.dip2Px(50f))
            params.gravity = Gravity.CENTER
            layoutParams = params

            // setState starts and stops the loaded drawable only if it is an AnimationDrawable.
            // The safe casts make any other drawable a no-op.
            Glide.with(this).load(R.drawable.refresh).into(this)
            scaleType = ImageView.ScaleType.CENTER
            addView(this)
        }

        // 刷新图标
        imgRefresh = ImageView(context).apply {
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            layoutParams = params

            rotation = INIT_ROTATION
            // min(0.1, 1) clamped at 0 gives a starting alpha of 0.1, matching the 0.1 starting
            // scale.
            alpha = max(min(MIN_SCALE, 1.0f), 0F)
            scaleX = MIN_SCALE
            scaleY = MIN_SCALE
            setImageResource(R.drawable.icon_refresh)
            addView(this)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 总是保持高度 50
        val heightSpec = MeasureSpec.makeMeasureSpec(WindowUtils.dip2Px(50f), MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpec)
    }


    override fun scrollRate(y: Int) {
        // 图片缩放也是根据 y 而不是 RefreshView的measuredHeight
        if (status == AbsRefreshLayout.STATE_NORMAL ||
                (status == AbsRefreshLayout.STATE_READY && imgRefresh.visibility == View.VISIBLE)) {
            // The threshold depends on the last layout, e.g. bottom 40 and height 30 give minY 70.
            // Before layout both are 0, so the range below is empty and only rotation applies.
            val minY = imgRefresh.let { it.bottom + it.height }
            // 0 <= y < minY 时缩放图标，否则旋转图标
            if (y in 0..(minY - 1)) {
                imgRefresh.run {
                    // e.g. y 35 with minY 70 gives rate 0.5: alpha 0.5 and scale 0.45. Scale peaks
                    // just under 0.9.
                    val rate = max(0f, y / minY.toFloat())
                    rotation = INIT_ROTATION
                    alpha = MAX_SCALE * rate
                    val newScale = MAX_SCALE * 0.9f * rate
                    scaleX = newScale
                    scaleY = newScale
                }
            } else {
                val fromY = minY // 开始旋转的高度
                // At least 100 px of further drag maps to the full rotation, even if the forced 50
                // dp height is smaller.
                val toY = max(measuredHeight.toFloat(), 100F) // 旋转到 MAX_ROTATION 所需的距离
                // e.g. y 120, minY 70, toY 100 gives rate 0.5, so rotation is 15 + 0.5 × (−45) =
                // −7.5 degrees. Rotation stops at −30 once rate reaches 1.
                val rate = min(1f, max(0, y - fromY) / toY)
                // 旋转的角度
                val rotate = rate * (MAX_ROTATION - INIT_ROTATION)
                imgRefresh.rotation = INIT_ROTATION + rotate
            }
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 停止动画播放
        (imgBg.drawable as? AnimationDrawable)?.stop()
    }


    override fun setState(state: Int) {
        // 同一状态，不进行状态设置
        if (status == state) return

        when (state) {
            AbsRefreshLayout.STATE_READY, AbsRefreshLayout.STATE_NORMAL -> {
                imgBg.visibility = View.GONE
                // 如果是从刷新成功状态过来的 就不显示 刷新图标
                imgRefresh.visibility = if (status == 5) View.GONE else View.VISIBLE
                // 停止动画
                (imgBg.drawable as? AnimationDrawable)?.stop()
            }
            // 正在刷新
            AbsRefreshLayout.STATE_REFRESHING -> {
                imgBg.visibility = View.VISIBLE
                imgRefresh.visibility = View.GONE
                (imgBg.drawable as? AnimationDrawable)?.start()
            }
            // 刷新成功过程：刷新图标缩小，结束动画
            5 -> {
                imgBg.visibility = View.GONE
                (imgBg.drawable as? AnimationDrawable)?.stop()

                imgRefresh.visibility = View.VISIBLE
                imgRefresh.rotation = INIT_ROTATION
                // The end action resets only the translation. Scale stays at 0.1 until scrollRate
                // resizes the icon.
                ViewCompat.animate(imgRefresh)
                        .scaleX(MIN_SCALE)
                        .scaleY(MIN_SCALE)
                        // 往上移动一半高度，同时往右移动 640，实现这种曲线效果
                        .translationY(-measuredHeight / 2f)
                        .translationX(640F)
                        .withEndAction {
                            // 回到（0,0）
                            imgRefresh.translationX = 0F
                            imgRefresh.translationY = 0F
                        }
                        .setDuration(200)
                        .start()
            }
        }


        // Assigned after the branch so the ready and normal case can still check whether the
        // previous state was 5.
        status = state
        // Any state besides the four listed, including 5, is logged as STATE_SUCCESS.
        LogUtils.e(TAG, "setState(" + when (state) {
            AbsRefreshLayout.STATE_READY -> "STATE_READY"
            AbsRefreshLayout.STATE_NORMAL -> "STATE_NORMAL"
            AbsRefreshLayout.STATE_REFRESHING -> "STATE_REFRESHING"
            AbsRefreshLayout.STATE_ALL -> "STATE_ALL"
            else -> "STATE_SUCCESS"
        } + ")")
    }
}
