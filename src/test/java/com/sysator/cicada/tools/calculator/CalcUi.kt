package com.sysator.cicada.tools.calculator

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.cooperate.dialog.SelectDateDialog
import com.sysator.cicada.view.popupwindow.SingleChoiceBottomSheet
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Taps with a pause first (singleClick takes one tap per 500 ms of wall clock), then runs the looper. */
fun tap(v: View) { Thread.sleep(600); v.performClick(); StandIn.idle() }

inline fun <reified T : Activity> next(from: Activity): T =
    Robolectric.buildActivity(T::class.java, shadowOf(from).nextStartedActivity).setup().get().also { StandIn.idle() }

/** Opens a calculator from its tile on the calculator home. */
inline fun <reified T : Activity> fromHome(tile: Int): T {
    val home = Robolectric.buildActivity(CalculatorHomeActivity::class.java).setup().get()
    tap(home.findViewById(tile))
    return next(home)
}

/** Picks the row showing [text] in the open single-choice sheet. */
fun FragmentActivity.pick(text: String) {
    val sheet = supportFragmentManager.fragments.filterIsInstance<SingleChoiceBottomSheet>().last()
    val rv = sheet.dialog!!.findViewById<RecyclerView>(R.id.recyclerViewBS)
    rv.measure(0, 0); rv.layout(0, 0, 1080, 4000)
    tap((0 until rv.childCount).map { rv.getChildAt(it) }.first { (it as TextView).text == text })
}

/** The open date dialog's year wheel, and a date set on its wheels then confirmed. */
fun FragmentActivity.dateRow() = supportFragmentManager.fragments.filterIsInstance<SelectDateDialog>().last().dialog!!.findViewById<DateWheelLayout>(R.id.datePicker)
fun FragmentActivity.dateWheels() = dateRow().let { row -> (0 until row.childCount).map { row.getChildAt(it) }.filterIsInstance<NumberPicker>() }

/** Turns the wheels one by one, each turn re-bounding the next wheels as a scroll does. */
fun FragmentActivity.confirmDate(y: Int, m: Int, d: Int) {
    val rebound = DateWheelLayout::class.java.getDeclaredMethod("updateBounds").apply { isAccessible = true }
    dateWheels().zip(listOf(y, m, d)).forEach { (w, v) -> w.value = v; rebound.invoke(dateRow()) }
    tap(supportFragmentManager.fragments.filterIsInstance<SelectDateDialog>().last().dialog!!.findViewById(R.id.btnConfirm))
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Intent.component() = component!!.className

/** ToastUtils shows its text in its own view. */
fun toast() = org.robolectric.shadows.ShadowToast.getLatestToast().view.findViewById<TextView>(R.id.txtToast).text.toString()
