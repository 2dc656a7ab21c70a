/*
 * Builds the first guide page and plays its opening animation itself. onViewCreated fills the
 * inherited animationViews list with an AnimationView for the board image, eight staggered images
 * and the title and description texts, then hides all of them. It then posts a one-second
 * ValueAnimator whose 0 to 1 value goes to openEnter, which TransformerFragment passes on to each
 * entry in insertion order.
 */
package com.sysator.cicada.guide

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sysator.cicada.R

class GuideOneFragment : TransformerFragment() {

    companion object {
        /**
         * Top of the enter scale; the texts take its last ANIMATOR_RANGE, 0.7 to 1.0.
         */
        private const val TOTAL_ANIMATOR_RANGE = 1f
        const val ANIMATOR_RANGE = 0.3f
        const val START_DELAY = 0.0875f
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_guide_one, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // this.view is the layout onCreateView just returned, so the !! calls in this method find
        // it non-null.
        animationViews.add(
            AnimationView(
                this.view!!.findViewById<ImageView>(R.id.imgBoard),
                3,
                0f..ANIMATOR_RANGE,
                0f..ANIMATOR_RANGE,
                -0.525f..-1f,
                -0.7f..-1f
            )
        )
        val images = arrayListOf<View>(
            this.view!!.findViewById<ImageView>(R.id.img1),
            this.view!!.findViewById<ImageView>(R.id.img2),
            this.view!!.findViewById<ImageView>(R.id.img3),
            this.view!!.findViewById<ImageView>(R.id.img4),
            this.view!!.findViewById<ImageView>(R.id.img5),
            this.view!!.findViewById<ImageView>(R.id.img6),
            this.view!!.findViewById<ImageView>(R.id.img7),
            this.view!!.findViewById<ImageView>(R.id.img8)
        )
        // Each image enters START_DELAY after the previous one and leaves in reverse order
        animationViews.addAll(
            images.mapIndexed { index, target ->
                val delay = (index + 1) * START_DELAY
                // With eight images and 0.0875, img1 gets enter 0.0875..0.3875 and close
                // -0.6125..-0.9125, while img8 gets enter 0.7..1.0 and close 0..-0.3.
                val closeDelay = (images.size - (index + 1)) * START_DELAY
                // The third range starts at -(8 - 2) * 0.0875 = -0.525, the same start the board
                // and texts use.
                AnimationView(
                    target,
                    5,
                    delay..(delay + ANIMATOR_RANGE),
                    0f..ANIMATOR_RANGE,
                    -(images.size - 2) * START_DELAY..-1f,
                    -closeDelay..-(closeDelay + ANIMATOR_RANGE)
                )
            }
        )
        animationViews.addAll(
            arrayListOf<View>(
                this.view!!.findViewById<TextView>(R.id.txtTitle),
                this.view!!.findViewById<TextView>(R.id.txtDescription)
            ).map {
                AnimationView(
                    it,
                    1,
                    (TOTAL_ANIMATOR_RANGE - ANIMATOR_RANGE)..TOTAL_ANIMATOR_RANGE,
                    0f..ANIMATOR_RANGE,
                    -0.525f..-1f,
                    0f..-ANIMATOR_RANGE
                )
            }
        )
        // Must follow every add so that all registered views, the board included, start out GONE.
        animationViews.forEach {
            it.target.visibility = View.GONE
        }
        // Posting queues the animation on the view's message queue, so it starts only after
        // onViewCreated has returned.
        this.view!!.findViewById<ImageView>(R.id.imgBoard).post {
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    openEnter(it.animatedValue as Float)
                }
                duration = 1000
            }.run { start() }
        }
    }
}
