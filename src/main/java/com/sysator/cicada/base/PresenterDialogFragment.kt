/*
 * Base dialog fragment for views that talk to a presenter: it shows a titleless, transparent
 * dialog pinned to the bottom of the screen at full width. A layout listener tracks whether the
 * soft keyboard is up, and the dialog's touch handling uses that flag to close the keyboard when a
 * touch lands outside the EditText given by getWindowToken. subscribePresenter runs once the
 * fragment is first visible and unsubscribePresenter runs in onDestroyView. showLoadingView
 * remembers the requested loading state so onHiddenChanged can show the loading dialog again on
 * unhide.
 */
package com.sysator.cicada.base

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import android.widget.EditText

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.sysator.cicada.LoadingDialog
import com.sysator.cicada.R
import com.sysator.cicada.base.exception.ExceptionHandler
import com.sysator.cicada.base.mvp.BaseView
import com.sysator.cicada.closeInputMethod
import com.sysator.cicada.utils.WindowUtils

abstract class PresenterDialogFragment : DialogFragment(), BaseView {
    /**
     * When true and the presenter is already subscribed, unhiding only restores the loading
     * dialog; when false, each unhide while added calls subscribePresenter again.
     */
    protected var useLazy = true
    private var initialized = false

    /**
     * Created on first access with requireContext, so that access must happen while the fragment
     * is attached.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(requireContext())
    }

    private var decorViewVisibleHeight = 0

    private var isLoading: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.NoResizeDialog)
    }

    protected abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The error message names both the concrete class and the layout id, to point at the
        // subclass that returned a bad id.
        val view = inflater.inflate(getLayoutId(), container, false) ?: throw
        IllegalStateException("${javaClass.simpleName}: error layoutId: ${getLayoutId()} not found")
        // The keyboard is taken as shown when the visible frame is smaller than the last decor view height
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val decorView = dialog?.window?.decorView
                val r = Rect()
                decorView?.getWindowVisibleDisplayFrame(r)
                val height = decorView?.height
                // The first layout pass only records a height, because there is nothing yet to
                // compare against; e.g. stored 2000 then a visible frame of 1200 marks the
                // keyboard shown.
                if (decorViewVisibleHeight != 0) {
                    isKeyBoardShowing = if (decorViewVisibleHeight > r.height()) {
                        true
                    } else {
                        false
                    }
                }
                // Stores the full decor height, not the visible frame, for the next pass; a null
                // decor view stores 0, so the next pass skips the comparison.
                decorViewVisibleHeight = height ?: 0
            }
        })
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Hidden fragments defer subscription to onHiddenChanged, and the flag keeps
        // subscribePresenter from running twice.
        if(!isHidden && !initialized) {
            initialized = true
            subscribePresenter()
        }
    }

    /**
     * Read by the dialog's dispatchTouchEvent to decide whether a touch should close the keyboard.
     */
    var isKeyBoardShowing = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.attributes?.run {
                gravity = Gravity.BOTTOM
                width = WindowUtils.getScreenWidth(context)
                // Leaves a gap at the top, e.g. a 1920 screen height minus a dip2Px result of 360
                // gives 1560.
                height = WindowUtils.getScreenHeight(context) - WindowUtils.dip2Px(120f)
                // The changed attributes are assigned back to the window so that it applies them.
                it.attributes = this
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = object : Dialog(requireContext(), theme) {
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                if (isKeyBoardShowing) {
                    this@PresenterDialogFragment.getWindowToken()?.let { editText ->
                        val r = Rect()
                        editText.getGlobalVisibleRect(r)
                        val x = ev.rawX
                        val y = ev.rawY
                        // Strict comparisons, so a touch exactly on the edge counts as outside and
                        // closes the keyboard.
                        if (x > r.left && x < r.right && y > r.top && y < r.bottom) {
                        } else {
                            editText.closeInputMethod()
                        }
                    }
                }
                // The event is always passed on, so views and the touch-outside cancel still
                // receive it.
                return super.dispatchTouchEvent(ev)
            }

            override fun dismiss() {
                // Closes the keyboard before the dialog goes away.
                this@PresenterDialogFragment.getWindowToken()?.closeInputMethod()
                super.dismiss()
            }
        }

        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onDestroyView() {
        unsubscribePresenter()
        if(dialogShowing) {
            loadingDialog.dismiss()
            dialogShowing = false
        }
        super.onDestroyView()
    }

    override fun dismiss() {
        // Routes every dismiss through the state-loss variant, so dismissing after the host saved
        // its state does not throw.
        dismissAllowingStateLoss()
    }

    /**
     * True only while this fragment has the loading dialog on screen, which guards against showing
     * or dismissing it twice.
     */
    private var dialogShowing = false

    @Synchronized
    override fun showLoadingView(show: Boolean) {
        // Recorded before the hidden check, so a request made while hidden is replayed when the
        // fragment is shown again.
        isLoading = show
        if(isHidden) return
        if(show) {
            if(!dialogShowing) {
                showLoading()
                dialogShowing = true
            }
        } else if(dialogShowing) {
            loadingDialog.dismiss()
            dialogShowing = false
        }
    }

    private fun showLoading() {
        loadingDialog.show()
    }

    override fun showError(t: Throwable?) {
        val activity = activity
        // A null throwable or a detached fragment is ignored; otherwise handling is posted to the
        // UI thread.
        if(t != null && activity != null) {
            activity.runOnUiThread {
                ExceptionHandler.handle(activity, t)
            }
        }
    }

    protected abstract fun initView()

    open fun subscribePresenter() {}

    open fun unsubscribePresenter() {}

    override fun onHiddenChanged(hidden: Boolean) {
        if(hidden) {
            loadingDialog.dismiss()
            dialogShowing = false
        } else if((useLazy && initialized) || !isAdded || isDetached) {
            if(isLoading && !dialogShowing) {
                showLoading()
                dialogShowing = true
            }
        } else {
            initialized = true
            subscribePresenter()
        }
    }

    /**
     * Subclasses return the EditText whose keyboard is managed; null turns off closing on outside
     * touches and on dismiss.
     */
    open fun getWindowToken(): EditText? = null

    override fun toString(): String = "${javaClass.simpleName}, ${super.toString()}"

    open fun onPermissionChanged(){}

    fun getActivityOrThrowable(): FragmentActivity = activity ?: throw
    IllegalStateException("fragment$this was detached, activity is null")
    /**
     * JvmName gives the getter a distinct JVM name so it does not clash with
     * getActivityOrThrowable.
     */
    val activityOrThrowable: FragmentActivity @JvmName("activityOrThrowableProp") get() = getActivityOrThrowable()

    fun startActivityWithTransition(intent: Intent) {
        super.startActivity(intent)
    }

    /**
     * JvmOverloads adds a Java overload without requestCode, which then passes -1.
     */
    @JvmOverloads
    @SuppressLint("RestrictedApi")
    fun startActivityWithTransition(intent: Intent, shareElement: View, shareName: String, requestCode: Int = -1) {
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                getActivityOrThrowable(),
                shareElement,
                shareName
        )
        // The scene-transition options are passed as a bundle, so the shared view animates into
        // the started activity.
        super.startActivityForResult(intent, requestCode, bundle.toBundle())
    }

    @SuppressLint("RestrictedApi")
    fun startActivityWithTransition(intent: Intent, requestCode: Int, vararg shareElements: Pair<View, String>) {
        val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(
                getActivityOrThrowable(),
                *shareElements)
        super.startActivityForResult(intent, requestCode, bundle.toBundle())
    }
    fun startActivityWithTransition(intent: Intent, requestCode: Int) {
        super.startActivityForResult(intent, requestCode)
    }
}
