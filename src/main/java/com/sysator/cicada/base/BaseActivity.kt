/*
 * Base class for activities. It gives each one a fixed start-up order, a shared loading dialog and
 * helpers for starting activities. onCreate styles the status bar, sets the subclass's layout and
 * then calls initView, so views can be found inside initView. The loading dialog is built on first
 * use and is shown or hidden through showLoadingView. The startActivityWithTransition overloads
 * either start the activity plainly or pass scene-transition options for shared elements.
 */
package com.sysator.cicada.base

import android.os.Bundle
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import com.sysator.cicada.LoadingDialog

/**
 * Sets the layout from getContentViewLayoutId(), then runs initView().
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Built on first access, so an activity that never touches loading never creates the dialog;
     * calling isLoading also creates it.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    protected abstract fun getContentViewLayoutId(): Int

    protected abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupStatusBar()
        setContentView(getContentViewLayoutId())
        initView()
    }

    /** Styles the status bar before the layout is set; CameraActivity opts out. */
    open fun setupStatusBar() {}

    /** Called by ActivityPermissionObserver after a "permission_changed" broadcast. */
    open fun onPermissionChanged() {}

    fun isLoading() = loadingDialog.isShowing

    open fun showLoadingView(showOrHide: Boolean) {
        // Hiding dismisses the dialog only when it is showing, so a hide call without a matching
        // show does nothing.
        if (showOrHide) loadingDialog.show() else if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    fun startActivityWithTransition(target: Intent) {
        startActivity(target)
    }

    fun startActivityWithTransition(target: Intent, requestCode: Int) {
        startActivityForResult(target, requestCode)
    }

    fun startActivityWithTransition(intent: Intent, shareElement: View, shareName: String) {
        // requestCode -1 makes startActivityForResult return no result, so this acts as a plain
        // start with the transition.
        startActivityWithTransition(intent, shareElement, shareName, -1)
    }

    fun startActivityWithTransition(intent: Intent, shareElement: View, shareName: String, requestCode: Int) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, shareElement, shareName)
        startActivityForResult(intent, requestCode, options.toBundle())
    }

    fun startActivityWithTransition(intent: Intent, requestCode: Int, vararg shareElements: Pair<View, String>) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, *shareElements)
        startActivityForResult(intent, requestCode, options.toBundle())
    }
}
