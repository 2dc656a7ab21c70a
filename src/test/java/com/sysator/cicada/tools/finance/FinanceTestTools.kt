package com.sysator.cicada.tools.finance

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysator.cicada.R
import com.sysator.cicada.StandIn
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.task.upload.OptionsUploadService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Taps the named cell of the main screen's tools tab (storage granted, services bindable) and returns the intent it starts. */
internal fun toolCellIntent(name: String): Intent {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    bindServices()
    val main = Robolectric.buildActivity(MainActivity::class.java, MainActivity.getIntent(app, tab = 4)).setup().get()
    StandIn.idle()
    val list = main.supportFragmentManager.findFragmentByTag("4")!!.view!!.findViewById<RecyclerView>(R.id.recyclerView)
    list.cells(R.id.tvText).first { it.findViewById<TextView>(R.id.tvText).text == name }.performClick()
    StandIn.idle()
    return shadowOf(main).nextStartedActivity
}

/** Lets screens bind the IM and upload services. */
internal fun bindServices() = RuntimeEnvironment.getApplication().let { app ->
    StandIn.bindImService()
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, OptionsUploadService::class.java),
        ComponentName(app, OptionsUploadService::class.java), Robolectric.buildService(OptionsUploadService::class.java).get().onBind(Intent()))
}

/** The laid-out rows of a list (given room for all of them), those holding a view with the given id if one is given. */
internal fun RecyclerView.cells(id: Int = 0): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 20000)
    return (0 until childCount).map { getChildAt(it) }.filter { id == 0 || it.findViewById<View>(id) != null }
}

/** A tap that singleClick does not drop (it ignores taps within 500 ms, by the wall clock, of the last). */
internal fun View.tap() = Thread.sleep(500).also { performClick() }

/** Taps a form's ✓ and returns the toast it answers with. */
internal fun android.app.Activity.submit(): String? {
    findViewById<View>(R.id.iftActionRight).tap()
    StandIn.idle(1)
    return lastToast()
}

internal fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The texts of the visible TextViews in this view, those with the given id if one is given. */
internal fun View.texts(id: Int = 0): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts(id) }
    this is TextView && (id == 0 || this.id == id) -> listOf(text.toString())
    else -> emptyList()
}

internal fun lastToast() = ShadowToast.getLatestToast()?.view?.let { (it as? ViewGroup)?.findViewById<TextView>(R.id.txtToast) ?: it as TextView }?.text?.toString()

/** Signs in as a firm on the legacy (not cooperate) version, whose tools cells open these screens. */
internal fun signInLegacyFirm() {
    StandIn.server.collections["members"]!!.forEach { it["cooperate"] = false }
    StandIn.signIn()
}
