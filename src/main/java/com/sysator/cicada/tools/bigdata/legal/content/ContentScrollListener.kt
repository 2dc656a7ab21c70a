/*
 * Drives the floating back-to-top button from the main list's scrolling. onScrolled shows the
 * button only when the first visible row belongs to group 2 or later. While the button is visible,
 * onScrollStateChanged slides it right and fades it to half opacity during any scroll, then slides
 * it back fully opaque on idle. tranDisable lets the slide-out start only once between idle
 * states.
 */
package com.sysator.cicada.tools.bigdata.legal.content

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.view.iconfont.IconFontTextView

class ContentScrollListener(val activity: ContentActivity) : RecyclerView.OnScrollListener() {
    var tranEnable = true
    /**
     * True when a slide-out may start; it is cleared when a slide-out starts and set again when a
     * slide-in starts.
     */
    var tranDisable = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // the floating button shows once group 2 or later is reached
        val visibility =
            if (activity.adapter.getGroupPositionForPosition(firstVisibleItemPosition) >= 2) View.VISIBLE else View.GONE

        activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
            // The view is written only on a change, so each scroll frame does not reassign it.
            if (this.visibility != visibility) {
                this.visibility = visibility
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        // Nothing is animated while the button is hidden.
        if (activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).visibility == View.GONE) return

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).apply {
                isEnabled = true

                activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).run {
                    // Cancelled first so the slide-in does not compete with a running slide-out.
                    ViewCompat.animate(this).cancel()

                    ViewCompat.animate(this)
                        .withStartAction {
                            tranEnable = false
                            tranDisable = true
                        }
                        .translationX(0f).alpha(1f).setDuration(100).start()
                }
            }
        } else {
            activity.findViewById<IconFontTextView>(R.id.iftFloatingAction).run {
                isEnabled = false

                // For example, a marginEnd of 16 px and a width of 40 px give a shift of 16 + 20 =
                // 36 px.
                val translationX = ((layoutParams as ViewGroup.MarginLayoutParams).marginEnd + width / 2).toFloat()
                // Skipped when the button is already at that offset or a slide-out has started
                // since the last idle, so the dragging and settling states do not restart it.
                if (translationX != this.translationX && tranDisable) {
                    ViewCompat.animate(this).cancel()
                    ViewCompat.animate(this)
                        .withStartAction {
                            tranEnable = true
                            tranDisable = false
                        }
                        .translationX(translationX).alpha(0.5f).setDuration(100).start()
                }
            }
        }
    }
}
