/*
 * Builds the third guide page with the same board, staggered-image and text AnimationViews as the
 * first page, but with seven images, a 0.1 stagger and a -0.6 third-range start for the board and
 * texts. The views are registered in animationViews and hidden. Nothing in this class calls the
 * Transformer methods, so the views animate only when those methods are called on it from
 * elsewhere.
 */
package com.sysator.cicada.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.sysator.cicada.R

class GuideThreeFragment : TransformerFragment() {

    companion object {
        private const val TOTAL_ANIMATOR_RANGE = 1f
        const val ANIMATOR_RANGE = 0.3f
        /**
         * With seven images, a 0.1 step puts the last image's enter range at 0.7..1.0, which ends
         * at the top of the scale.
         */
        const val START_DELAY = 0.1f
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_guide_three, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        animationViews.add(
            AnimationView(
                this.view!!.findViewById<ImageView>(R.id.imgBoard),
                3,
                0f..ANIMATOR_RANGE,
                0f..ANIMATOR_RANGE,
                -0.6f..-1f,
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
            this.view!!.findViewById<ImageView>(R.id.img7)
        )
        // Each image enters START_DELAY after the previous one and leaves in reverse order
        animationViews.addAll(
            images.mapIndexed { index, target ->
                val delay = (index + 1) * START_DELAY
                // img1 gets enter 0.1..0.4 and close -0.6..-0.9; img7 gets enter 0.7..1.0 and
                // close 0..-0.3.
                val closeDelay = (images.size - (index + 1)) * START_DELAY
                // The third range starts at -(7 - 2) * 0.1 = -0.5, unlike the -0.6 that the board
                // and texts use here.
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
                // Texts enter over 0.7..1.0 and close over 0..-0.3, the same windows as the last
                // image.
                AnimationView(
                    it,
                    1,
                    (TOTAL_ANIMATOR_RANGE - ANIMATOR_RANGE)..TOTAL_ANIMATOR_RANGE,
                    0f..ANIMATOR_RANGE,
                    -0.6f..-1f,
                    0f..-ANIMATOR_RANGE
                )
            }
        )
        // Placed after all adds so every registered view starts GONE.
        animationViews.forEach {
            it.target.visibility = View.GONE
        }
    }
}
