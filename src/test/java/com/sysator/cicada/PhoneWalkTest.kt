/*
 * Drives the real screens with touch events instead of direct calls. open() builds each activity
 * to resumed and records its controller, and next() opens whatever the previous screen started.
 * look() settles pending work and dumps a window, and tap() checks that a control can be hit
 * before dispatching a down and up to the window's root. The walk sets StandIn's firm status to
 * PAID before signing in, because with an unpaid firm sign-in ends at a refusal, as AppStart
 * shows. The controllers recorded by open() are torn down in reverse order after the test.
 */
package com.sysator.cicada

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sysator.cicada.login.LoginFragment
import com.sysator.cicada.main.MainActivity
import com.sysator.cicada.standin.FirmStatus
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.io.File

/**
 * The app on a phone of 360 by 740 dp, walked by touch from the launcher: privacy dialog, guide, sign-in,
 * the five tabs and the side menu. Each screen is printed (every shown view with an id: place, size, text)
 * and drawn to target/walk/NN-name.png. A tapped control that is 0 px, off the screen or that the touch
 * does not reach fails the walk.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class PhoneWalkTest {
    private val shots = File("target/walk").apply { mkdirs() }
    private var shot = 0

    /** Prints each shown view with an id in [root] (a window's decor view) and draws the window to a picture. */
    private fun look(name: String, root: View) {
        StandIn.idle(1)
        println("== ${++shot} $name ${root.width}x${root.height}")
        fun walk(v: View, depth: Int) {
            // A hidden view ends the walk of its whole subtree. Views without an id are not
            // printed, but their children still are.
            if (!v.isShown) return
            if (v.id != View.NO_ID) {
                val r = Rect().also { v.getGlobalVisibleRect(it) }
                val loc = IntArray(2).also { v.getLocationInWindow(it) }
                val text = (v as? TextView)?.text?.toString()?.take(30)?.replace('\n', ' ') ?: ""
                // ZERO takes precedence over HIDDEN. A view with a size is marked HIDDEN when
                // getGlobalVisibleRect finds none of it on screen, as when it is clipped or
                // scrolled away.
                val flag = if (v.width == 0 || v.height == 0) " ZERO" else if (r.isEmpty) " HIDDEN" else ""
                println("${"  ".repeat(depth)}${v.resources.getResourceEntryName(v.id)} ${v.javaClass.simpleName} " +
                    "${loc[0]},${loc[1]} ${v.width}x${v.height}$flag $text")
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(root, 0)
        // The root must be laid out, because Bitmap.createBitmap rejects a zero width or height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // For example, the third shot, named guide, goes to 03-guide.png.
        File(shots, "%02d-%s.png".format(shot, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * An id missing from root gives a null view and fails before any of tap's checks run.
     */
    private fun tap(root: View, id: Int, onIcon: Boolean = false) = tap(root, root.findViewById<View>(id), onIcon)

    /** Taps the words [text] of [root] (at their first letter). */
    private fun tapText(root: View, text: String) {
        // Searches depth-first in child order, matching the whole text of a shown TextView
        // exactly; the first match wins.
        fun find(v: View): View? = if (v is TextView && v.isShown && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        tap(root, find(root) ?: throw AssertionError("no $text"), onIcon = true)
    }

    /** Taps [view] at its centre (or at its start: a leading icon, the first letter), as a finger would, and asserts that the touch reached the control. */
    private fun tap(root: View, view: View, onIcon: Boolean = false) {
        val loc = IntArray(2).also { view.getLocationInWindow(it) }
        assertTrue("$view is 0 px: ${view.width}x${view.height}", view.isShown && view.width > 0 && view.height > 0)
        // Coordinates are relative to the window. Example: a view at x 40 with width 200 and
        // paddingStart 16 is hit at 140 normally and at 64 with onIcon. y is always the vertical
        // centre.
        val x = loc[0] + if (onIcon) view.paddingStart + 8f else view.width / 2f
        val y = loc[1] + view.height / 2f
        var v = view
        // The nearest clickable view, searching upward from the target, is the one that must
        // report the click. If none is clickable, the loop leaves the view tree and the cast
        // fails.
        while (!v.isClickable) v = v.parent as View
        val name = if (v.id == View.NO_ID) v.javaClass.simpleName else v.resources.getResourceEntryName(v.id)
        assertTrue("$name is off the screen at $x,$y", x in 0f..root.width.toFloat() && y in 0f..root.height.toFloat())
        var clicked = false
        // performClick sends TYPE_VIEW_CLICKED through the view's accessibility delegate, so the
        // flag turns true only when the touch actually clicked v. Any delegate the app had set on
        // v is replaced.
        v.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun sendAccessibilityEvent(host: View, eventType: Int) {
                if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) clicked = true
                super.sendAccessibilityEvent(host, eventType)
            }
        }
        Thread.sleep(600) // the app takes one tap per 500 ms
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { root.dispatchTouchEvent(MotionEvent.obtain(0, 10, it, x, y, 0)) }
        // The click runs from a posted task after ACTION_UP, so it needs idling before the flag is
        // checked.
        StandIn.idle(1)
        assertTrue("the touch on $name did not reach it", clicked)
    }

    /**
     * Taps on a dialog go to its own window's decor view, whose coordinates start at the dialog's
     * corner.
     */
    private fun dialogRoot(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView

    private val opened = mutableListOf<ActivityController<out Activity>>()

    private fun <A : Activity> open(activity: Class<A>, intent: Intent): A = Robolectric.buildActivity(activity, intent).setup().also { opened += it }.get()

    private fun next(activity: Activity): Activity {
        // The variable is declared non-null, so a screen that started nothing fails here.
        val intent: Intent = shadowOf(activity).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        return open(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    /** The walk's screens go, so later tests' events reach none of them (EventBus registrations end in onDestroy). */
    @After
    fun closeScreens() = opened.asReversed().forEach { runCatching { it.pause() }; runCatching { it.stop() }; runCatching { it.destroy() } }

    @Test
    fun walkFromTheLauncher() {
        StandIn.start()
        StandIn.bindImService()
        val app = RuntimeEnvironment.getApplication()
        val launcher = open(LauncherActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        look("launcher", launcher.window.decorView)
        val privacy = dialogRoot(launcher, "UserPrivacyDialog")
        look("privacy", privacy)
        tap(privacy, R.id.txt_positive)
        StandIn.idle(5)

        val guide = next(launcher)
        look("guide", guide.window.decorView)
        tap(guide.window.decorView, R.id.txtSkip)

        val login = next(guide)
        val loginRoot = login.window.decorView
        look("login", loginRoot)
        tap(loginRoot, R.id.btnRegister)
        // The register dialog is shown from LoginFragment's child fragment manager, not the
        // activity's. single() fails unless exactly one LoginFragment exists.
        val register = ((login as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single().childFragmentManager
            .findFragmentByTag("RegisterTryFragmentDialog") as DialogFragment).dialog!!.window!!.decorView
        look("register-try", register)
        tap(register, R.id.iv_close)
        tap(loginRoot, R.id.diftUserAgreement, onIcon = true)
        // Each field is tapped to prove it can be reached, then filled with setText rather than
        // key events.
        tap(loginRoot, R.id.editPhoneValue)
        login.findViewById<EditText>(R.id.editPhoneValue).setText("13800138000")
        tap(loginRoot, R.id.editPassword)
        login.findViewById<EditText>(R.id.editPassword).setText("cicada2024")
        StandIn.server.setFirmStatus(FirmStatus.PAID)
        tap(loginRoot, R.id.btnLogin)
        StandIn.idle(5)

        var main = next(login)
        // Each screen opened between sign-in and MainActivity is looked at. If MainActivity never
        // comes, next() fails once a screen starts nothing.
        while (main !is MainActivity) main = next(main).also { look(it.javaClass.simpleName, it.window.decorView) }
        val root = main.window.decorView
        look("home", root)
        tap(root, R.id.iftActionSecond)
        visit(main, "notifications")
        tap(root, R.id.tabCalendar)
        look("calendar", root)
        // The add button sits in the fragment tagged 1. The menu it opens is a PopupWindow, read
        // from the application shadow.
        tap(root, main.tab(1).findViewById(R.id.iftFloatingAction))
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.rootView
        look("add-menu", menu)
        tapText(menu, "添加日程")
        visit(main, "new-event")
        tap(root, R.id.tabProject)
        look("projects", root)
        tapText(root, "2024民001")
        visit(main, "project")
        tap(root, R.id.tabCaseSource)
        look("case-sources", root)
        tapText(root, "王先生")
        visit(main, "case-source")
        tap(root, R.id.tabTool)
        look("tools", root)
        tapText(root, "客户管理")
        visit(main, "customers")
        tapText(root, "审批")
        // The tapped text here is on the approvals screen, so that screen's own decor view is the
        // root.
        tapText(visit(main, "approvals").window.decorView, "我发起的")
        tap(root, R.id.btnSettings)
        look("side-menu", root)
        // Each side-menu row is tapped on main's root, and the screen it starts is opened and
        // looked at.
        listOf(R.id.layoutAccount to "account", R.id.layoutSetting to "settings", R.id.layoutAbout to "about").forEach { (row, name) ->
            tap(root, row)
            visit(main, name)
        }
    }

    /**
     * Fragments are tagged with their index as a string. A tab that is absent or has no view fails
     * the walk.
     */
    private fun MainActivity.tab(i: Int) = supportFragmentManager.findFragmentByTag("$i")!!.requireView()

    /** Opens the screen that [from] started and looks at it. */
    private fun visit(from: Activity, name: String) = next(from).also { look(name, it.window.decorView) }
}
