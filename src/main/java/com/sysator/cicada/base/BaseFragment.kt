/*
 * Base class for fragments. It inflates the subclass's layout and then calls initView once the
 * view exists, and it has helpers for starting activities. The overloads with shared elements take
 * their transition options from the host activity. They throw IllegalStateException if called
 * while the fragment is detached.
 */
package com.sysator.cicada.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Inflates getLayoutId() in onCreateView and runs initView() from onViewCreated.
 */
abstract class BaseFragment : ActivityFragment() {

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs each time the view is created again, for example when the fragment comes back
        // from the back stack, so initView can run more than once per instance.
        initView()
    }

    open fun onPermissionChanged() {}

    fun startActivityWithTransition(intent: Intent) {
        startActivity(intent)
    }

    fun startActivityWithTransition(intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
    }

    @JvmOverloads
    fun startActivityWithTransition(intent: Intent, shareElement: View, shareName: String, requestCode: Int = -1) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivityOrThrowable(), shareElement, shareName)
        startActivityForResult(intent, requestCode, options.toBundle())
    }

    fun startActivityWithTransition(intent: Intent, requestCode: Int, vararg shareElements: Pair<View, String>) {
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivityOrThrowable(), *shareElements)
        startActivityForResult(intent, requestCode, options.toBundle())
    }
}
