/*
 * Base fragment that implements Transformer by forwarding each of the four callbacks, with the
 * same offset, to every AnimationView a subclass has put in animationViews, in insertion order.
 */
package com.sysator.cicada.guide

import androidx.fragment.app.Fragment

open class TransformerFragment : Fragment(), Transformer {

    /**
     * Filled by the subclasses in onViewCreated; while it is empty, every callback does nothing.
     */
    protected val animationViews: ArrayList<AnimationView> = arrayListOf()

    override fun openEnter(offset: Float) {
        animationViews.forEach {
            it.openEnter(offset)
        }
    }

    override fun openExit(offset: Float) {
        animationViews.forEach {
            it.openExit(offset)
        }
    }

    override fun closeEnter(offset: Float) {
        animationViews.forEach {
            it.closeEnter(offset)
        }
    }

    override fun closeExit(offset: Float) {
        animationViews.forEach {
            it.closeExit(offset)
        }
    }

}
