package com.sysator.cicada.main

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.startHomePage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signs in and opens the main screen through startHomePage, with the IM service bindable as on a device. */
fun openMainAfterSignIn(): MainActivity {
    StandIn.signIn()
    val app = RuntimeEnvironment.getApplication()
    StandIn.bindImService()
    startHomePage(app, isFinishTask = true)
    return Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        .also { StandIn.idle(1) }
}

/** Taps the row showing [text] in the latest popup window's list, as a finger would. */
fun tapPopupItem(text: String, listId: Int = R.id.popupRecyclerView) {
    StandIn.idle() // the sheet slides in first, as on screen; a tap before that would be lost to the slide-in
    val root = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView
    root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    root.layout(0, 0, 1080, 1920)
    val list = root.findViewById<RecyclerView>(listId)
    val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.hasText(text) }
    val x = row.left + row.width / 2f
    val y = row.top + row.height / 2f
    listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { list.dispatchTouchEvent(MotionEvent.obtain(0, 10, it, x, y, 0)) }
    StandIn.idle(1)
}

private fun View.hasText(text: String): Boolean = when (this) {
    is TextView -> this.text.toString() == text
    is ViewGroup -> (0 until childCount).any { getChildAt(it).hasText(text) }
    else -> false
}

/** Text of the latest toast (the app's own toast view). */
fun lastToast(): String = org.robolectric.shadows.ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.txtToast).text.toString()
