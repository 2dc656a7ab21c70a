/*
 * Moves a guide overlay view in step with an offset supplied from outside. Each of the four public
 * calls maps the offset, through one of four ranges given at construction, to a fraction from 0 to
 * 1, then applies that fraction to translation and alpha according to the flag bits. Enter calls
 * move the fraction from 1 down to 0 as the offset goes from start to end, bringing the view in;
 * exit calls move it from 0 up to 1.
 */
package com.sysator.cicada.guide

import android.view.View
import com.sysator.cicada.utils.WindowUtils
import kotlin.math.abs
import kotlin.ranges.ClosedRange

/**
 * <pre>
 * @description: 引导页浮层弹窗动画
 * </pre>
 */
class AnimationView(
		val target: View,
		val flag: Int,
		private val openEnter: ClosedRange<Float>,
		private val openExit: ClosedRange<Float>,
		private val closeEnter: ClosedRange<Float>,
		private val closeExit: ClosedRange<Float>
) {

	companion object {
		/**
		 * These are bit flags that can be combined with or, and each set bit turns on one
		 * property.
		 */
		const val FLAG_ANIMATION_ALPHA = 0x0000001
		const val FLAG_ANIMATION_TRANSLATION_X = 0x0000002
		const val FLAG_ANIMATION_TRANSLATION_Y = 0x0000004


		/**
		 * These are the full distances at fraction 1: 300dp to the right on X and 300dp up on Y.
		 */
		val TRANSLATION_X = WindowUtils.dip2Px(300f).toFloat()
		val TRANSLATION_Y = WindowUtils.dip2Px(-300f).toFloat()

	}

	/**
	 * 开操作之前的动画
	 */
	fun openEnter(offset: Float) {
		animateIn(target, openEnter.start, offset, openEnter.endInclusive)
	}

	/**
	 * 开操作之后的动画
	 */
	fun openExit(offset:Float) {
		animateOut(target, openExit.start, offset, openExit.endInclusive)
	}

	/**
	 * 关操作之前的动画
	 */
	fun closeEnter(offset: Float) {
		animateIn(target, closeEnter.start, offset, closeEnter.endInclusive)
	}

	/**
	 * 关操作之后的动画
	 */
	fun closeExit(offset: Float) {
		animateOut(target, closeExit.start, offset, closeExit.endInclusive)
	}

	private fun animateIn(target: View, start: Float, current: Float, end: Float) {
		val offset = getOffset(start, current, end, true)
		// Only animateIn changes visibility: the view stays gone until |current| exceeds |start|.
		target.visibility = if (abs(current) <= abs(start)) {
			View.GONE
		} else {
			View.VISIBLE
		}
		if (flag and FLAG_ANIMATION_TRANSLATION_X > 0) {
			target.translationX = TRANSLATION_X * offset
		}
		if (flag and FLAG_ANIMATION_TRANSLATION_Y > 0) {
			target.translationY = TRANSLATION_Y * offset
		}
		if (flag and FLAG_ANIMATION_ALPHA > 0) {
			// At fraction 0 the view sits in place and fully opaque; at fraction 1 it is fully
			// moved and transparent.
			target.alpha = 1 - offset
		}
	}

	/**
	 * <p>描述：给外部传进来的view动画</p>
	 */
	private fun animateOut(target: View, start: Float, current: Float, end: Float) {
		val offset = getOffset(start, current, end, false)
		if (flag and FLAG_ANIMATION_TRANSLATION_X > 0) {
			target.translationX = TRANSLATION_X * offset
		}
		if (flag and FLAG_ANIMATION_TRANSLATION_Y > 0) {
			target.translationY = TRANSLATION_Y * offset
		}
		if (flag and FLAG_ANIMATION_ALPHA > 0) {
			target.alpha = 1 - offset
		}
	}

	/**
	 * 获取各变量之间比例
	 */
	private fun getOffset(start: Float, current: Float, end: Float, animateIn: Boolean): Float {
		// A zero-length range returns 1 at once, which also avoids dividing by zero.
		if (end == start) {
			return 1f
		}
		return if (animateIn) {
			// The range check uses absolute values, but the formula uses signed values. For
			// example, with start 0.2, end 0.6 and current 0.5 the result is 0.1/0.4 = 0.25, which
			// gives translationX 75dp and alpha 0.75; a current past the end gives 0.
			if (abs(current) < abs(start)) {
				return 1f
			}
			abs(start).let {
				abs(end).let { e ->
					abs(current).let { c ->
						when {
							(c in it..e) -> (end - current) / (end - start)
							else -> 0f
						}
					}

				}

			}
		} else {
			// With the same start 0.2, end 0.6 and current 0.5, this gives 0.3/0.4 = 0.75; a
			// current past the end gives 1, leaving the view fully moved out.
			if (abs(current) < abs(start)) {
				return 0f
			}
			abs(start).let {
				abs(end).let { e ->
					abs(current).let { c ->
						when {
							(c in it..e) -> (current - start) / (end - start)
							else -> 1f
						}
					}

				}

			}
		}

	}
}
