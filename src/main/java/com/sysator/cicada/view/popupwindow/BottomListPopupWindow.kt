package com.sysator.cicada.view.popupwindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R

/**
 * The common part of the bottom action sheets: a panel sliding up from the bottom over a dimmed
 * window, holding an optional title, a list and an optional cancel button. A tap outside the
 * panel or on cancel closes it and calls [onDismissListener].
 */
abstract class BottomListPopupWindow(val context: Context) {
    lateinit var popupWindow: PopupWindow
    var itemCheckedListener: ((Int) -> Unit)? = null
    var onDismissListener: (() -> Unit)? = null
    private var panel: View? = null

    @JvmName("setCheckedListener")
    fun setItemCheckedListener(listener: ((Int) -> Unit)?) {
        itemCheckedListener = listener
    }

    @JvmName("setDismissListener")
    fun setOnDismissListener(listener: (() -> Unit)?) {
        onDismissListener = listener
    }

    /** Fills the list; [title] and [cancel] are the views above and below it, hidden at first. */
    protected abstract fun bind(recyclerView: RecyclerView, inflater: LayoutInflater, title: TextView, cancel: TextView)

    fun show(anchor: View) {
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.popup_bottom_action, null)
        val recyclerView = root.findViewById<RecyclerView>(R.id.popupRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        bind(recyclerView, inflater, root.findViewById(R.id.popupTitle), root.findViewById(R.id.popupCancel))
        root.findViewById<View>(R.id.popupCancel).setOnClickListener { dismiss() }
        root.setOnClickListener { dismiss() }
        panel = root.findViewById<View>(R.id.popupPanel).apply { setOnClickListener(NoOpClickListener) }
        popupWindow = PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        panel?.let { view ->
            view.post(RunnableWrapper {
                view.translationY = view.height.toFloat()
                ViewCompat.animate(view).translationY(0f).setDuration(ANIMATION_DURATION).start()
            })
        }
    }

    /** Slides the panel down, then runs [end]. */
    fun runDismissAnimator(end: () -> Unit) {
        val view = panel
        if (view == null) {
            end()
            return
        }
        ViewCompat.animate(view).translationY(view.height.toFloat()).setDuration(ANIMATION_DURATION)
            .withEndAction(FunctionRunnable(end)).start()
    }

    fun dismiss() = runDismissAnimator {
        popupWindow.dismiss()
        onDismissListener?.invoke()
    }

    /** Closes at once, without animation or listener. */
    fun onDismissPop() {
        if (this::popupWindow.isInitialized) popupWindow.dismiss()
    }

    private companion object {
        const val ANIMATION_DURATION = 200L
    }
}
